/*
 * Announces a shield purchase by a group, which a player may or may not have made. Listeners may
 * change the shield duration and the resource point cost before the purchase goes through, or
 * cancel it. Both values are plain longs held here, and the firing code reads them back after
 * dispatch.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Called when a group purchases a shield.
 */
public class GroupShieldPurchaseEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    /**
     * Shared by every instance; Bukkit reaches it through the static getHandlerList.
     */
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final Group group;
    /**
     * Null when no player is tied to the purchase; getPlayer returns it unchanged.
     */
    @Nullable
    private final KingdomPlayer player;

    /**
     * Kept in whatever unit the firing code passes in; this class does no conversion.
     */
    private long shieldDuration;
    private long resourcePointsCost;

    public GroupShieldPurchaseEvent(Group group, @Nullable KingdomPlayer player, long shieldDuration, long resourcePointsCost) {
        this.group = group;
        this.player = player;
        this.shieldDuration = shieldDuration;
        this.resourcePointsCost = resourcePointsCost;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    public long getShieldDuration() {
        return shieldDuration;
    }

    public void setResourcePointsCost(long resourcePointsCost) {
        this.resourcePointsCost = resourcePointsCost;
    }

    public void setShieldDuration(long shieldDuration) {
        // Zero is accepted and any negative value throws, so setShieldDuration(-1) fails and
        // leaves the old duration in place. The cost setter has no such check.
        if (shieldDuration < 0) throw new IllegalArgumentException("Shield duration must not be negative");
        this.shieldDuration = shieldDuration;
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
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public @Nullable Group getGroup() {
        return group;
    }

}
