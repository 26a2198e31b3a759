/*
 * Describes a pending switch of a group between hidden and shown, with the player asking for it.
 * Listeners may flip the requested state with setHidden or cancel. The firing code must read
 * isHidden afterwards to learn what to apply.
 */
package org.renvaro.events.general;


import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a group is hidden or shown again; listeners may change the new state or cancel.
 */
public class GroupHiddenStateChangeEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final Group group;
    /**
     * The requested state, not the current one: true asks to hide the group, false to show it
     * again.
     */
    private boolean hidden;
    private final KingdomPlayer player;

    public GroupHiddenStateChangeEvent(Group group, boolean hidden, KingdomPlayer player) {
        this.group = group;
        this.hidden = hidden;
        this.player = player;
    }

    /**
     * Bukkit looks this method up by reflection, and the static list is shared by every instance.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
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
    public Group getGroup() {
        return group;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

}
