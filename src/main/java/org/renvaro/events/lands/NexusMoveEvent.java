/*
 * Describes a nexus placement for a group: the old location, the new location, the structure to be
 * built there and, if any, the player behind it. Listeners can read these values and set the
 * cancelled flag, which starts false. Every field except that flag is final, so a listener cannot
 * change the target or the structure.
 */
package org.renvaro.events.lands;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a group's nexus is placed or moved; cancelling it leaves the nexus where it was.
 */
public class NexusMoveEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;

    private final Group group;
    /**
     * May be null, so listeners must check it before use.
     */
    private final @Nullable KingdomPlayer player;
    private final @Nullable SimpleLocation from;
    /**
     * Never null, unlike from; a first placement has only this location.
     */
    private final @NonNull SimpleLocation to;
    private final @NonNull Structure newStructure;

    /**
     * @param from         where the nexus was, null if it's placed for the first time.
     * @param newStructure the nexus building to be placed.
     */
    public NexusMoveEvent(@NonNull Group group, @Nullable KingdomPlayer player, @Nullable SimpleLocation from, @NonNull SimpleLocation to,
                          @NonNull Structure newStructure) {
        // The order of these assignments does not matter, because no step reads another field.
        this.newStructure = newStructure;
        this.group = group;
        this.player = player;
        this.from = from;
        this.to = to;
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

    /**
     * Implements GroupOperator, so the group is reachable through that interface's getter.
     */
    @Override
    public @NonNull Group getGroup() {
        return group;
    }

    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

    public @Nullable SimpleLocation getFrom() {
        return from;
    }

    public @NonNull SimpleLocation getTo() {
        return to;
    }

    public @NonNull Structure getNewStructure() {
        return newStructure;
    }
}
