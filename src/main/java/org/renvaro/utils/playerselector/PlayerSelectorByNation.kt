/*
 * Matches players whose kingdom belongs to a given nation, keeping the nation as a UUID. The
 * companion PROVIDER builds instances from saved data, where deserialize reads the "nation" key,
 * or from chat, where prompt resolves a typed nation name. serialize writes the inherited
 * namespace entry first and then the nation UUID.
 */
package org.renvaro.utils.playerselector

import java.util.UUID
import java.util.concurrent.CompletionStage
import org.bukkit.entity.Player
import org.renvaro.constants.group.Nation
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import kotlin.jvm.JvmField
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.managers.chat.ChatInputManager

class PlayerSelectorByNation : AbstractPlayerSelector(PROVIDER.namespace) {

    /**
     * Read by every member except getProvider. Reading it before deserialize or the chat lookup
     * sets it throws UninitializedPropertyAccessException.
     */
    lateinit var nation: UUID

    /**
     * The nation is resolved again on each read, so the selector becomes invalid once the stored
     * nation can no longer be found.
     */
    override val isValid: Boolean get() = Nation.getNation(nation) != null
    override fun getProvider(): PlayerSelectorProvider<PlayerSelectorByNation> = PROVIDER

    override fun test(info: PlayerSelectorInfo): Boolean {
        // The nation is reached through the player's kingdom. A player with no kingdom is
        // rejected, and otherwise the kingdom's nationId must equal the stored nation.
        val playerKingdom = info.kingdomPlayer.getKingdom() ?: return false
        return playerKingdom.nationId == nation
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        // Writes the namespace entry, which the interface marks as required for overriders.
        super.serialize(context)
        context.dataProvider.setUUID("nation", nation)
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        // If the key is absent or asUUID() yields null, the !! throws NullPointerException.
        nation = context.dataProvider.get("nation").asUUID()!!
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // A nation that can no longer be found adds no context.
        Nation.getNation(nation)?.let { provider.withContext(it) }
    }

    override fun toString(): String {
        return "${javaClass.simpleName}($nation)"
    }

    companion object {
        @JvmField
        val PROVIDER: SimplePlayerSelectorProvider<PlayerSelectorByNation> =
            object : SimplePlayerSelectorProvider<PlayerSelectorByNation>(Namespace.kingdoms("NATION"), ::PlayerSelectorByNation) {
                override fun prompt(player: Player, nation: PlayerSelectorByNation): CompletionStage<PlayerSelectorByNation> {
                    KingdomsLang.PLAYER_SELECTORS_NATION_PROMPT.sendMessage(player)
                    // Each chat reply goes to selectNationByName, which sends an error and returns
                    // null for an unknown name.
                    return ChatInputManager.awaitInput(player) { given -> selectNationByName(player, given) }
                }

                private fun selectNationByName(player: Player, given: String): PlayerSelectorByNation? {
                    val found = Nation.getNation(given)
                    if (found == null) {
                        KingdomsLang.NOT_FOUND_NATION.sendError(player, "nation", given)
                        return null
                    }
                    // Only the resolved id is stored, not the typed name.
                    return PlayerSelectorByNation().also { selector -> selector.nation = found.id }
                }
            }
    }
}
