package org.renvaro.constants.stats;

import org.renvaro.constants.base.KingdomsObject;
import org.renvaro.constants.namespace.Namespace;

/**
 * The names of the stats the plugin itself records.
 */
public final class DefaultStats {
    /**
     * Holds only constants, so it is never instantiated.
     */
    private DefaultStats() {
    }

    /** Stats of kingdoms. */
    public static final class Kingdom {
        /** How many members ever joined. */
        public static final Namespace MEMBERS_TOTAL = Namespace.kingdoms("MEMBERS_TOTAL");
        /** How many lands were ever claimed. */
        public static final Namespace LANDS_TOTAL = Namespace.kingdoms("LANDS_TOTAL");
        /**
         * The invasion, death and kill counters are plain names. Statistics.inc creates each one
         * as a CountStat on its first use.
         */
        public static final Namespace INVASIONS_GOT_INVADED = Namespace.kingdoms("INVASIONS_GOT_INVADED");
        public static final Namespace INVASIONS_INVADED = Namespace.kingdoms("INVASIONS_INVADED");
        public static final Namespace INVASIONS_GOT_INVADED_LOST = Namespace.kingdoms("INVASIONS_GOT_INVADED_LOST");
        public static final Namespace INVASIONS_INVADED_WON = Namespace.kingdoms("INVASIONS_INVADED_WON");
        public static final Namespace TOTAL_DEATHS = Namespace.kingdoms("TOTAL_DEATHS");
        public static final Namespace TOTAL_KILLS = Namespace.kingdoms("TOTAL_KILLS");
        /** When the kingdom joined its nation, in milliseconds since the epoch. */
        public static final Namespace NATION_SINCE = Namespace.kingdoms("NATION_SINCE");

        /**
         * Records that the kingdom joins (or founds) a nation now.
         */
        public static void setNationSince(KingdomsObject kingdom) {
            // put replaces any earlier value, so joining another nation records the new time. The
            // time is kept in a CountStat as a count of milliseconds.
            kingdom.getStatistics().put(NATION_SINCE, new CountStat(System.currentTimeMillis()));
        }

        private Kingdom() {
        }
    }
}
