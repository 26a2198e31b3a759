/*
 * Matches players by a rank node string that is compared as-is and never resolved to a rank
 * object. The companion PROVIDER builds instances from the "node" key in deserialize, or from any
 * chat reply in prompt. serialize writes the inherited namespace entry and then the node.
 */
package org.renvaro.utils.playerselector

import java.util.concurrent.CompletionStage
import org.bukkit.entity.Player
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import kotlin.jvm.JvmField
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.managers.chat.ChatInputManager

class PlayerSelectorByRank : AbstractPlayerSelector(PROVIDER.namespace) {

    /**
     * Reading it before deserialize or the chat reply sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rankNode: String

    /**
     * Always true, because nothing is looked up that could stop existing.
     */
    override val isValid: Boolean get() = true
    override fun getProvider(): PlayerSelectorProvider<PlayerSelectorByRank> = PROVIDER

    override fun test(info: PlayerSelectorInfo): Boolean {
        // Both conditions must hold. With rankNode "x", a kingdom member whose rankNode is "x"
        // matches, while a player outside any kingdom fails even if their rankNode is "x".
        return info.kingdomPlayer.let {
            it.getKingdom() != null && it.rankNode == rankNode
        }
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        context.dataProvider.setString("node", rankNode)
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        // A missing "node" key makes the !! throw NullPointerException.
        rankNode = context.dataProvider.getString("node")!!
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // The node is passed as raw text under "rank_node", because there is no rank object to add
        // as context.
        provider.raw("rank_node", rankNode)
    }

    override fun toString(): String {
        return "${javaClass.simpleName}($rankNode)"
    }

    companion object {
        @JvmField
        val PROVIDER: SimplePlayerSelectorProvider<PlayerSelectorByRank> =
            object : SimplePlayerSelectorProvider<PlayerSelectorByRank>(Namespace.kingdoms("RANK"), ::PlayerSelectorByRank) {
                override fun prompt(player: Player, rank: PlayerSelectorByRank): CompletionStage<PlayerSelectorByRank> {
                    KingdomsLang.PLAYER_SELECTORS_RANK_PROMPT.sendMessage(player)
                    return ChatInputManager.awaitInput(player, ::selectRankByNode)
                }

                // Never returns null, so whatever text the player types becomes the node without
                // any check.
                private fun selectRankByNode(given: String): PlayerSelectorByRank? {
                    return PlayerSelectorByRank().also {
                        it.rankNode = given
                    }
                }
            }
    }
}
