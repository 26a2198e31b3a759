package org.renvaro.constants.namespaces;

import org.renvaro.constants.namespace.Namespace;

/**
 * The names of the flags the plugin itself keeps in a group's flags.
 */
public final class DefaultDataFlags {
    /**
     * Holds constants only.
     */
    private DefaultDataFlags() {
    }

    /** Flags of any group. */
    public static final class Groups {
        /**
         * Namespace equality is by text alone, so Groups.PUBLIC_HOME equals
         * DefaultTaxes.PUBLIC_HOME; flags and taxes can't share one map.
         */
        public static final Namespace PACIFIST = Namespace.kingdoms("PACIFIST");
        /** Anyone, not only members and allowed relations, can teleport to its home. */
        public static final Namespace PUBLIC_HOME = Namespace.kingdoms("PUBLIC_HOME");
        /** Players can only join with an invitation. */
        public static final Namespace REQUIRES_INVITE = Namespace.kingdoms("REQUIRES_INVITE");
        /** Left out of lists and top lists. */
        public static final Namespace HIDDEN = Namespace.kingdoms("HIDDEN");
        /** Never disbanded for inactivity or unpaid taxes. */
        public static final Namespace PERMANENT = Namespace.kingdoms("PERMANENT");

        private Groups() {
        }
    }

    /** Flags of kingdoms only. */
    public static final class Kingdoms {
        public static final Namespace PRIVATE = Namespace.kingdoms("PRIVATE");

        private Kingdoms() {
        }
    }
}
