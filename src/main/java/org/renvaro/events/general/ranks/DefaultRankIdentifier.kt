/*
 * Always resolves to the group's lowest rank, whatever player is passed;
 * RankIdentifier.defaultRank() builds it.
 */
package org.renvaro.events.general.ranks

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

class DefaultRankIdentifier : RankIdentifier {
    override fun identify(group: Group, player: KingdomPlayer): Rank {
        return group.ranks.lowestRank
    }

}
