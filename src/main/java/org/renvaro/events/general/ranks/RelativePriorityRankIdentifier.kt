package org.renvaro.events.general.ranks

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

/**
 * The rank the given number of steps from the player's current rank in the group (a negative number
 * moves towards priority 0, the highest rank).
 */
class RelativePriorityRankIdentifier(val steps: Int) : RankIdentifier {
    override fun identify(group: Group, player: KingdomPlayer): Rank {
        val current = player.getRank(group) ?: throw IllegalArgumentException("$player has no rank in group ${group.id}")
        // Example: priority 3 with steps -1 looks up 2, one rank higher. A priority with no rank
        // makes the lookup below throw.
        val priority = current.priority + steps
        return group.ranks[priority] ?: throw IllegalArgumentException("Unknown rank in group ${group.id} with priority $priority")
    }
}
