package org.renvaro.events.general.ranks

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

class DirectRankIdentifier(val rank: Rank) : RankIdentifier {
    override fun identify(group: Group, player: KingdomPlayer): Rank {
        // Within this initializer, rank still refers to the property, so the lookup uses its node.
        // A missing node throws.
        val rank = group.ranks[rank.node] ?: throw IllegalArgumentException("Unknown rank in group ${group.id} -> $rank")
        // The rank found by node must be the very rank this identifier was built with.
        require(rank == this.rank) { "Ranks are probably the same, but different instances: ${this.rank} | $rank" }
        return rank
    }
}
