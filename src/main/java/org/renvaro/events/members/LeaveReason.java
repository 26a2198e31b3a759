package org.renvaro.events.members;

/**
 * Why a player left a kingdom, or a kingdom left a nation.
 */
public enum LeaveReason {
    /** Left on their own. */
    LEFT,
    /** Kicked out. */
    KICKED,
    /** Couldn't pay the taxes. */
    TAX
}
