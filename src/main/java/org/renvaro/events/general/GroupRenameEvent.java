/*
 * Lets listeners see, replace or cancel a group's new name before the rename is applied. The new
 * name is held here and can be changed through setNewName. The old name is read live from the
 * group, so it is the previous name only until the rename takes effect. Because it is Cancellable,
 * silence() also cancels it.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;

public class GroupRenameEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    /**
     * Shared by all instances and returned by both the static getHandlerList and getHandlers, as
     * Bukkit requires.
     */
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private @NonNull String newName;

    private final Group group;
    /**
     * Annotated nullable; the constructor stores it as given and getPlayer returns it unchanged.
     */
    private final @Nullable KingdomPlayer player;

    public GroupRenameEvent(
            @NonNull Group group,
            @NonNull String newName,
            KingdomPlayer player) {
        this.group = group;
        this.newName = newName;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    /**
     * The new name
     *
     * @return the new name
     */
    public @NonNull String getNewName() {
        return newName;
    }

    /**
     * The old name
     *
     * @return the old name
     */
    public @Nullable String getOldName() {
        // Asks the group on every call instead of keeping a copy taken at construction.
        return group.getName();
    }

    /**
     * Set the new name
     *
     * @param newName the new name
     */
    public void setNewName(@NonNull String newName) {
        this.newName = newName;
    }

    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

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
    public @Nullable Group getGroup() {
        return group;
    }
}
