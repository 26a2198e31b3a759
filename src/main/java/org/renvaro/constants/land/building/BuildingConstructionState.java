package org.renvaro.constants.land.building;

import java.util.EnumSet;
import java.util.Set;

/**
 * The life cycle of a building construction. Each state names the states it may change to.
 */
public enum BuildingConstructionState {
    NONE,
    /** Settings given, not started yet. */
    PREPARED,
    /** Loaded from data; waits for its chunk to load to continue from the saved state. */
    AWAITING_CONTINUATION,
    BUILDING,
    PAUSED,
    FINISHED,
    /** Finished while some of its chunks were unloaded. */
    FINISHED_AWAITING_CHUNK_UPDATES,
    /** Prepared for demolition; nothing follows. */
    CANCELLED;

    /**
     * Filled in the static block, because an enum constant cannot name a later constant while it
     * is being built.
     */
    private Set<BuildingConstructionState> next;

    static {
        NONE.next = EnumSet.of(PREPARED, AWAITING_CONTINUATION);
        PREPARED.next = EnumSet.of(BUILDING, CANCELLED);
        AWAITING_CONTINUATION.next = EnumSet.of(BUILDING, PAUSED, FINISHED, FINISHED_AWAITING_CHUNK_UPDATES, CANCELLED);
        BUILDING.next = EnumSet.of(PAUSED, FINISHED, FINISHED_AWAITING_CHUNK_UPDATES, CANCELLED);
        PAUSED.next = EnumSet.of(BUILDING, CANCELLED);
        // Both finished states may change to themselves, for example FINISHED to FINISHED.
        FINISHED.next = EnumSet.of(FINISHED, FINISHED_AWAITING_CHUNK_UPDATES, CANCELLED);
        FINISHED_AWAITING_CHUNK_UPDATES.next = EnumSet.of(FINISHED, FINISHED_AWAITING_CHUNK_UPDATES, CANCELLED);
        // CANCELLED is final: canChangeTo answers false for every state.
        CANCELLED.next = EnumSet.noneOf(BuildingConstructionState.class);
    }

    /**
     * A state may change to itself only if it lists itself. For example, BUILDING to BUILDING is
     * refused.
     */
    public boolean canChangeTo(BuildingConstructionState state) {
        return next.contains(state);
    }

    /**
     * Every state after settings were given, including a cancelled one.
     */
    public boolean isPrepared() {
        return this != NONE;
    }

    public boolean isFinished() {
        return this == FINISHED || this == FINISHED_AWAITING_CHUNK_UPDATES;
    }
}
