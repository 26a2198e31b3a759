/*
 * A player selector that matches one player by name. The companion provider prompts in chat,
 * resolves the typed text to a player through PlayerUtils.findPlayer, and stores that player's
 * name. The name is saved under the "name" key and read back by deserialize. username is lateinit
 * and must be set before test, serialize or the message edits.
 */
package org.renvaro.utils.playerselector

import java.util.concurrent.CompletionStage
import org.bukkit.entity.Player
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.managers.chat.ChatInputManager
import org.renvaro.utils.PlayerUtils

class PlayerSelectorByUsername : AbstractPlayerSelector(PROVIDER.namespace) {
    companion object {
        @JvmField
        val PROVIDER: SimplePlayerSelectorProvider<PlayerSelectorByUsername> = object : SimplePlayerSelectorProvider<PlayerSelectorByUsername>(
            Namespace.kingdoms("USERNAME"),
            { PlayerSelectorByUsername() }
        ) {
            // The selector argument is not read. The mapper builds its own selector.
            override fun prompt(player: Player, username: PlayerSelectorByUsername): CompletionStage<PlayerSelectorByUsername> {
                KingdomsLang.PLAYER_SELECTORS_USERNAME_PROMPT.sendMessage(player)
                return ChatInputManager.awaitInput(player) { usernameFromInput(player, it) }
            }

            // The typed name must resolve to a player through findPlayer, and that player's
            // resolved name is stored rather than the raw input.
            private fun usernameFromInput(player: Player, input: String): PlayerSelectorByUsername? {
                // When no player is found, the mapper returns null and sends no message of its
                // own.
                val target = PlayerUtils.findPlayer(player, input) ?: return null

                val selector = PlayerSelectorByUsername()
                selector.username = target.name
                return selector
            }
        }
    }

    lateinit var username: String
    override val isValid = true
    override fun getProvider(): PlayerSelectorProvider<PlayerSelectorByUsername> = PROVIDER
    override fun test(info: PlayerSelectorInfo): Boolean {
        // This is exact, case-sensitive string equality with the offline player's current name. A
        // player whose name has since changed no longer matches. A player with a null name never
        // matches.
        return info.player.name == username
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        context.dataProvider.setString("name", username)
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        // The "name" key must be present, or the !! throws NullPointerException.
        username = context.dataProvider.getString("name")!!
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // Exposes the stored name to messages as the target_name placeholder.
        provider.raw("target_name", username)
    }

    override fun toString(): String {
        return "${javaClass.simpleName}($username)"
    }

}
