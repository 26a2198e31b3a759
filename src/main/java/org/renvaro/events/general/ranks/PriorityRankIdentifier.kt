/*
 * Picks a group's rank by a fixed priority; the player is never read.
 */
package org.renvaro.events.general.ranks

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

class PriorityRankIdentifier(val priority: Int) : RankIdentifier {
    override fun identify(group: Group, player: KingdomPlayer): Rank {
        // A priority the group lacks throws instead of returning null.
        return group.ranks[priority] ?: throw IllegalArgumentException("Unknown rank in group ${group.id} with priority $priority")
    }
}
