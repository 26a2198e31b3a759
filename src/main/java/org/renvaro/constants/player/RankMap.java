package org.renvaro.constants.player;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A group's ranks, found by their node or by their priority (0 is the highest rank).
 */
public class RankMap implements Iterable<Rank> {
    /**
     * The TreeMap keeps priorities ascending, so the first entry is the highest rank and iteration
     * runs from the highest rank to the lowest.
     */
    private final NavigableMap<Integer, Rank> sortedRanks = new TreeMap<>();
    /**
     * Both maps hold the same objects and must always be changed together.
     */
    private final Map<String, Rank> nodedRanks = new HashMap<>();

    /**
     * Changes a rank's priority. The rank must not be in a map at that moment, or the map's order
     * would be wrong: used to renumber ranks while building a new map.
     */
    public static void changePriority(Rank rank, int priority) {
        // Only the field is written. A map already holding the rank keeps it under its old key.
        rank.priority = priority;
    }

    /**
     * Adds a rank under its node and its priority.
     *
     * @throws IllegalArgumentException if the map already holds a rank with that node or priority.
     */
    public void add(@NonNull Rank rank) {
        Objects.requireNonNull(rank, "Cannot add null rank");
        // Both checks run before either put, so a rejected rank leaves both maps unchanged.
        if (nodedRanks.containsKey(rank.getNode()))
            throw new IllegalArgumentException("A rank with node '" + rank.getNode() + "' already exists: " + nodedRanks.get(rank.getNode()));
        if (sortedRanks.containsKey(rank.getPriority()))
            throw new IllegalArgumentException("A rank with priority " + rank.getPriority() + " already exists: " + sortedRanks.get(rank.getPriority()));
        nodedRanks.put(rank.getNode(), rank);
        sortedRanks.put(rank.getPriority(), rank);
    }

    public @Nullable Rank get(@NonNull String node) {
        return nodedRanks.get(node);
    }

    public @Nullable Rank get(int priority) {
        return sortedRanks.get(priority);
    }

    /**
     * The king's rank.
     *
     * @throws IllegalStateException if there are no ranks.
     */
    public @NonNull Rank getHighestRank() {
        if (sortedRanks.isEmpty()) throw new IllegalStateException("No ranks");
        return sortedRanks.firstEntry().getValue();
    }

    /**
     * The rank new members get.
     *
     * @throws IllegalStateException if there are no ranks.
     */
    public @NonNull Rank getLowestRank() {
        if (sortedRanks.isEmpty()) throw new IllegalStateException("No ranks");
        return sortedRanks.lastEntry().getValue();
    }

    /**
     * Whether the rank is the plain member rank, the lowest one, below which no one can be demoted.
     */
    public boolean isMemberRank(@NonNull Rank rank) {
        // Ranks are compared by identity, matching Rank's equality. On an empty map getLowestRank
        // throws.
        return rank == getLowestRank();
    }

    /**
     * Gives a rank a new node.
     *
     * @throws IllegalArgumentException if no rank has the old node or a rank already has the new one.
     */
    public void updateNode(@NonNull String oldNode, @NonNull String newNode) {
        Rank rank = nodedRanks.get(oldNode);
        if (rank == null) throw new IllegalArgumentException("No rank with node: " + oldNode);
        // Both checks run before anything is removed, so a failure leaves the map unchanged. An
        // unchanged node (old equals new) also throws, because the node is already present.
        if (nodedRanks.containsKey(newNode)) throw new IllegalArgumentException("A rank with node '" + newNode + "' already exists");

        // The same object keeps its place, so whoever holds it sees the new node
        nodedRanks.remove(oldNode);
        rank.node = newNode;
        nodedRanks.put(newNode, rank);
    }

    /** The ranks by priority, from the highest rank to the lowest. */
    public Map<Integer, Rank> getSortedRanks() {
        // A read-only view, not a copy, so later adds show through it.
        return Collections.unmodifiableMap(sortedRanks);
    }

    /** The ranks from the highest to the lowest; the map can't be changed through it. */
    @Override
    public @NonNull Iterator<Rank> iterator() {
        return getSortedRanks().values().iterator();
    }

    /** The ranks by node. */
    public Map<String, Rank> getNodedRanks() {
        return Collections.unmodifiableMap(nodedRanks);
    }

    /** The same as {@link #size()}, for Kotlin's {@code ranks.size}. */
    public int getSize() {
        return size();
    }

    public int size() {
        // Both maps always hold the same number of ranks, because add rejects a rank that
        // duplicates either key.
        return sortedRanks.size();
    }

    @Override
    public String toString() {
        return "RankMap" + sortedRanks.values();
    }
}
