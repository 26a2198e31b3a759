package org.renvaro.commands.general.claims.history;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.renvaro.constants.land.location.SimpleChunkLocation;

/**
 * Each player's claims and unclaims made with the commands, newest last, for {@code /k undo} and
 * {@code /k redo}. A new claim or unclaim forgets what could be redone. Kept until the server stops.
 */
public final class ClaimHistory {
    /** One claim or unclaim of some lands. */
    public static final class Entry {
        public final Set<SimpleChunkLocation> lands;
        public final boolean claimed;

        public Entry(Set<SimpleChunkLocation> lands, boolean claimed) {
            this.lands = lands;
            this.claimed = claimed;
        }
    }

    /**
     * Histories are created per player on first use and never removed.
     */
    private static final Map<UUID, ClaimHistory> HISTORIES = new ConcurrentHashMap<>();

    /**
     * Neither deque is thread-safe. Both are read and changed only while holding this history's
     * monitor, as in record and the undo command's step.
     */
    final Deque<Entry> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();

    private ClaimHistory() {
    }

    public static ClaimHistory of(UUID player) {
        // Asking for a player with no history creates an empty one.
        return HISTORIES.computeIfAbsent(player, k -> new ClaimHistory());
    }

    /**
     * Records lands the player just claimed (or unclaimed).
     */
    public static void record(UUID player, Set<SimpleChunkLocation> lands, boolean claimed) {
        ClaimHistory history = of(player);
        synchronized (history) {
            // Newest entries go last, where undo and redo take them from.
            history.undo.addLast(new Entry(lands, claimed));
            // A new action invalidates the redo path: what was undone can no longer be redone.
            history.redo.clear();
        }
    }
}
