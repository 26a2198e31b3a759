/*
 * Cancellable event for a player changing a group's flag. It carries a proposed new flag, which
 * listeners may replace or set to null. The group's current flag is read separately. Handlers sit
 * in one static list shared by every instance, which the platform's event API reaches through
 * getHandlerList.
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

public class GroupFlagChangeEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();

    private boolean cancelled;
    private @Nullable String newFlag;
    private final KingdomPlayer player;
    private final Group group;

    public GroupFlagChangeEvent(@NotNull Group group, @Nullable String newFlag, KingdomPlayer player) {
        this.group = group;
        this.newFlag = newFlag;
        this.player = player;
    }

    public @Nullable String getNewFlag() {
        return newFlag;
    }

    /**
     * The old flag is not stored. It is read from the group on each call, so it gives the current
     * flag's description, or null when the group has no flag.
     */
    public String getOldFlag() {
        return group.getFlag() == null ? null : group.getFlag().description();
    }

    /**
     * Lets a listener replace the proposed flag. Null is accepted, the same as in the constructor.
     */
    public void setNewFlag(@Nullable String newFlag) {
        this.newFlag = newFlag;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Unlike the item events, cancellation here only sets this field and is not forwarded to
        // any other event.
        this.cancelled = cancelled;
    }

    @Override
    public @NonNull KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public @NonNull Group getGroup() {
        return group;
    }
}
