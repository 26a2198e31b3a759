/*
 * Finds a group's rank by exact, case-sensitive display name.
 */
package org.renvaro.events.general.ranks

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

/**
 * The group's rank with this display name.
 */
class NamedRankIdentifier(val name: String) : RankIdentifier {
    override fun identify(group: Group, player: KingdomPlayer): Rank {
        // Scans ranks in the order nodedRanks.values yields them and takes the first match, so
        // duplicate names resolve to whichever comes first. If no rank matches, it throws
        // IllegalArgumentException.
        return group.ranks.nodedRanks.values.firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("Unknown rank in group ${group.id} with name $name")
    }
}
