/*
 * A player selector that matches players by the relation between a land's owning kingdom and the
 * player's kingdom. The companion provider prompts the player in chat, turns the typed text into a
 * relation and builds a selector. Stored selectors get their relation back from its enum name.
 * Because relation is lateinit, the prompt or deserialize must set it before test, serialize or
 * the message edits run.
 */
package org.renvaro.utils.playerselector

import java.util.concurrent.CompletionStage
import org.bukkit.entity.Player
import org.renvaro.constants.group.model.relationships.KingdomRelation
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.LanguageManager
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.managers.chat.ChatInputManager
import org.renvaro.utils.kingdoms.RelationUtil

class PlayerSelectorByRelation : AbstractPlayerSelector(PROVIDER.namespace) {
    companion object {
        @JvmField
        val PROVIDER: SimplePlayerSelectorProvider<PlayerSelectorByRelation> = object : SimplePlayerSelectorProvider<PlayerSelectorByRelation>(
            Namespace.kingdoms("RELATION"),
            { PlayerSelectorByRelation() }
        ) {
            override fun prompt(player: Player, selector: PlayerSelectorByRelation): CompletionStage<PlayerSelectorByRelation> {
                KingdomsLang.PLAYER_SELECTORS_RELATION_PROMPT.sendMessage(player)
                return ChatInputManager.awaitInput(player) { relationFromInput(player, it) }
            }

            // Returns null after sending a not-found error when the text names no relation.
            // Otherwise it returns a new selector holding the parsed relation.
            private fun relationFromInput(player: Player, input: String): PlayerSelectorByRelation? {
                // The lookup gets the player's locale, so the typed text is matched against that
                // locale.
                val relation = RelationUtil.getRelation(input, LanguageManager.localeOf(player))
                if (relation == null) {
                    KingdomsLang.NOT_FOUND_RELATION.sendError(player, "relation", input)
                    return null
                }

                val selector = PlayerSelectorByRelation()
                selector.relation = relation
                return selector
            }


        }

    }

    /**
     * Set only by the provider's input mapper or by deserialize. Reading it before either has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var relation: KingdomRelation
    override val isValid = true
    override fun getProvider(): PlayerSelectorProvider<PlayerSelectorByRelation> = PROVIDER

    override fun test(info: PlayerSelectorInfo): Boolean {
        val user = info.kingdomPlayer
        // Only Land owners are handled; any other owner object throws IllegalStateException.
        return when (val owner = info.owner) {
            is Land -> {
                // A land with no kingdom matches every player, whatever the selected relation.
                val owns = owner.kingdom ?: return true // Wilderness
                val kingdom = user.kingdom

                // A player with no kingdom counts as neutral: they match only a NEUTRAL selector.
                if (kingdom == null) {
                    if (relation == KingdomRelation.NEUTRAL) return true
                    return false
                }

                // The relation is read from the owning kingdom's side. For example, with the
                // selector set to ALLY, a land owned by kingdom A and a user in kingdom B, the
                // result is true only if A.getRelationWith(B) returns ALLY.
                if (owns.getRelationWith(kingdom) == relation) return true
                return false

            }
            else -> throw IllegalStateException("Unknown owner object: $owner")
        }
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        // Stored as the enum constant's name, which deserialize reads back with valueOf, so
        // renaming a KingdomRelation constant breaks saved selectors.
        context.dataProvider.setString("relation", relation.name)
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        // A missing key throws NullPointerException here, and an unknown name makes valueOf throw
        // IllegalArgumentException.
        val name = context.dataProvider.getString("relation")!!
        relation = KingdomRelation.valueOf(name)
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // The name is inserted as-is, while the colour goes through parse.
        provider.raw("relation_name", relation.name)
        provider.parse("relation_color", relation.color)
    }

    override fun toString(): String {
        return "${javaClass.simpleName}($relation)"
    }
}
