/*
 * Carries a kingdom's pending unclaim: the chunk locations, the reason and, if any, the player.
 * Listeners may cancel it or swap in another non-empty set of locations. getLands then resolves
 * whichever set is current into existing lands. The cancelled flag and the location set are the
 * only state that can change.
 */
package org.renvaro.events.lands;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a kingdom unclaims chunks; listeners may change the set of chunks or cancel.
 */
public class UnclaimLandEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;

    private final @Nullable KingdomPlayer player;
    private final Kingdom kingdom;
    /**
     * Not final, since setLandLocations may replace it. The constructor takes the set without
     * checking that it is non-empty.
     */
    private @NonNull Set<SimpleChunkLocation> landLocations;
    private final Reason reason;

    public enum Reason {
        /** A player unclaimed it. */
        UNCLAIMED,
        /** Lost to another kingdom by an invasion. */
        INVASION,
        /** An administrator unclaimed it. */
        ADMIN,
        /** Another plugin unclaimed it. */
        CUSTOM
    }

    public UnclaimLandEvent(@Nullable KingdomPlayer player, @NonNull Kingdom kingdom, @NonNull Set<SimpleChunkLocation> landLocations,
                          @NonNull Reason reason) {
        this.player = player;
        this.kingdom = kingdom;
        this.landLocations = landLocations;
        this.reason = reason;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public @NonNull Kingdom getKingdom() {
        return kingdom;
    }

    public @NonNull Set<SimpleChunkLocation> getLandLocations() {
        return landLocations;
    }

    /** The lands at the locations (those that exist). */
    public @NonNull List<Land> getLands() {
        // Sized to the number of locations, the most lands the loop can add. Each call builds a
        // new list, so edits to that list do not reach the event.
        List<Land> lands = new ArrayList<>(landLocations.size());
        for (SimpleChunkLocation location : landLocations) {
            // Skips locations that have no land, so with three locations of which one has none,
            // the list holds two. The order follows the set's iteration.
            Land land = location.getLand();
            if (land != null) lands.add(land);
        }
        return lands;
    }

    public void setLandLocations(@NonNull Set<SimpleChunkLocation> landLocations) {
        // An empty set is refused, and a null set throws NullPointerException at isEmpty. The set
        // is kept by reference, not copied.
        if (landLocations.isEmpty()) throw new IllegalArgumentException("Land locations cannot be empty");
        this.landLocations = landLocations;
    }

    public @NonNull Reason getReason() {
        return reason;
    }
}
