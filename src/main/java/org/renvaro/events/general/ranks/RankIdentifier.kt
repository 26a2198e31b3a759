/*
 * Each strategy maps a group and player to one Rank, and the companion's @JvmStatic factories let
 * Java code build them as static calls.
 */
package org.renvaro.events.general.ranks

import org.renvaro.constants.group.Group
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank

interface RankIdentifier {
    fun identify(group: Group, player: KingdomPlayer): Rank
    companion object {

        @JvmStatic
        fun byName(name: String): NamedRankIdentifier {
            // Lookup by name is kept apart from of(String), which already takes a node.
            return NamedRankIdentifier(name)
        }
        /**
         * The overloads of are picked by argument type: a String means a node, an Int a priority
         * and a Rank a direct match.
         */
        @JvmStatic
        fun of(node: String): NodedRankIdentifier {
            return NodedRankIdentifier(node)
        }
        @JvmStatic
        fun of(priority: Int): PriorityRankIdentifier {
            return PriorityRankIdentifier(priority)
        }
        @JvmStatic
        fun of(rank: Rank): DirectRankIdentifier {
            return DirectRankIdentifier(rank)
        }
        // Priority 0 is the highest rank, so promoting moves one step towards it.
        @JvmStatic
        fun promote(): RelativePriorityRankIdentifier {
            return RelativePriorityRankIdentifier(-1)
        }
        @JvmStatic
        fun demote(): RelativePriorityRankIdentifier {
            return RelativePriorityRankIdentifier(1)
        }
        @JvmStatic
        fun defaultRank(): DefaultRankIdentifier {
            return DefaultRankIdentifier()
        }
        @JvmStatic
        fun highestRank(): PriorityRankIdentifier {
            // Same result as of(0).
            return PriorityRankIdentifier(0)
        }



    }
}
