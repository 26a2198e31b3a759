/*
 * Holds the data common to level upgrades: the player, the level moved from, the level moved to
 * and the resource point cost, plus the cancellation flag Cancellable needs. Only the new level
 * can change after construction.
 */
package org.renvaro.events.general.upgrade;


import org.bukkit.event.Cancellable;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before something is upgraded from one level to another for resource points; listeners may change the new level or cancel.
 */
public abstract class UpgradeEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    private boolean cancelled;
    private final KingdomPlayer player;
    private final int oldLevel;
    /**
     * Not final so listeners can change the target; nothing here checks it against oldLevel.
     */
    private int newLevel;
    /**
     * Fixed at construction: if a listener moves newLevel from 4 to 6, getResourcePointsCost still
     * returns the cost passed in.
     */
    private final long resourcePointsCost;

    protected UpgradeEvent(KingdomPlayer player, int oldLevel, int newLevel, long resourcePointsCost) {
        this.player = player;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
        this.resourcePointsCost = resourcePointsCost;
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
    public KingdomPlayer getPlayer() {
        return player;
    }

    public int getOldLevel() {
        return oldLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public void setNewLevel(int newLevel) {
        this.newLevel = newLevel;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

}
