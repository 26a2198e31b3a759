/*
 * Finds a group's rank by its node through one lookup on the group's ranks.
 */
package org.renvaro.events.general.ranks

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

/**
 * The group's rank with this node.
 */
class NodedRankIdentifier(val node: String) : RankIdentifier {
    override fun identify(group: Group, player: KingdomPlayer): Rank {
        // A missing node throws IllegalArgumentException naming the group id and the node.
        return group.ranks[node] ?: throw IllegalArgumentException("Unknown rank in group ${group.id} with node $node")
    }
}
