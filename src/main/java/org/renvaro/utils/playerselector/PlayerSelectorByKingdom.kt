/*
 * Matches players by the kingdom they belong to, keeping that kingdom as a UUID. The companion
 * PROVIDER yields instances in two ways: deserialize reads the UUID back from the "kingdom" key,
 * and prompt asks the player in chat for a kingdom name and resolves it. serialize writes the
 * namespace through the inherited method, then the kingdom key.
 */
package org.renvaro.utils.playerselector

import java.util.UUID
import java.util.concurrent.CompletionStage
import org.bukkit.entity.Player
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import kotlin.jvm.JvmField
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.managers.chat.ChatInputManager

class PlayerSelectorByKingdom : AbstractPlayerSelector(PROVIDER.namespace) {

    /**
     * Read by every member except getProvider. Reading it before deserialize or the chat lookup
     * sets it throws UninitializedPropertyAccessException.
     */
    lateinit var kingdom: UUID

    /**
     * The kingdom is looked up again on each read, so the selector becomes invalid once the stored
     * kingdom can no longer be found.
     */
    override val isValid: Boolean get() = Kingdom.getKingdom(kingdom) != null
    override fun getProvider(): PlayerSelectorProvider<PlayerSelectorByKingdom> = PROVIDER

    override fun test(info: PlayerSelectorInfo): Boolean {
        // A player outside any kingdom never matches.
        val playerKingdom = info.kingdomPlayer.getKingdom() ?: return false
        return playerKingdom.id == kingdom
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        // Writes the namespace entry, which the interface marks as required for overriders.
        super.serialize(context)
        context.dataProvider.setUUID("kingdom", kingdom)
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        // If the key is absent or asUUID() yields null, the !! throws NullPointerException.
        kingdom = context.dataProvider.get("kingdom").asUUID()!!
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // A kingdom that can no longer be found adds no context.
        Kingdom.getKingdom(kingdom)?.let { provider.withContext(it) }
    }

    override fun toString(): String {
        return "${javaClass.simpleName}($kingdom)"
    }

    companion object {
        @JvmField
        val PROVIDER: SimplePlayerSelectorProvider<PlayerSelectorByKingdom> =
            object : SimplePlayerSelectorProvider<PlayerSelectorByKingdom>(Namespace.kingdoms("KINGDOM"), ::PlayerSelectorByKingdom) {
                override fun prompt(player: Player, data: PlayerSelectorByKingdom): CompletionStage<PlayerSelectorByKingdom> {
                    KingdomsLang.PLAYER_SELECTORS_KINGDOM_PROMPT.sendMessage(player)
                    // Each chat reply goes to selectKingdomByName, which returns null when no
                    // kingdom has that name.
                    return ChatInputManager.awaitInput(player) { given -> selectKingdomByName(player, given) }
                }

                private fun selectKingdomByName(player: Player, given: String): PlayerSelectorByKingdom? {
                    val found = Kingdom.getKingdom(given)
                    if (found == null) {
                        KingdomsLang.NOT_FOUND_KINGDOM.sendError(player, "kingdom", given)
                        return null
                    }
                    // Only the resolved id is stored, not the name the player typed.
                    return PlayerSelectorByKingdom().also { selector -> selector.kingdom = found.id }
                }
            }
    }
}
