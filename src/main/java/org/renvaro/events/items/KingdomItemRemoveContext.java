package org.renvaro.events.items;

import org.bukkit.event.Event;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * How a building is removed: by whom, because of which event, and what comes with the removal (its item dropped, a
 * sound, an event, its data removed).
 */
public class KingdomItemRemoveContext {
    /**
     * Removal with nothing changed from the defaults: no cause, no player, the item dropped, the sound played, the
     * event called and the data removed. Not to be changed.
     */
    public static final KingdomItemRemoveContext DEFAULT = new KingdomItemRemoveContext();

    /**
     * Each removal needs its own instance when any value differs from the defaults, since DEFAULT
     * is shared and every setter changes the object itself.
     */
    private @Nullable Event cause;
    private @Nullable KingdomPlayer player;
    /**
     * Defaults: item dropped, sound played, data removed and event called. removeInstantly is
     * false, so removal goes through demolition unless it is set.
     */
    private boolean dropsItem = true, playSound = true, removeData = true, removeInstantly, callEvent = true;
    private @Nullable Runnable beforeRemove;

    /** The event that made the player remove it, if any; it's cancelled if the removal is. */
    public @Nullable Event getCause() {
        return cause;
    }

    public void setCause(@Nullable Event cause) {
        this.cause = cause;
    }

    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

    public void setPlayer(@Nullable KingdomPlayer player) {
        this.player = player;
    }

    /** Whether the building's item is dropped where it was. */
    public boolean isDropsItem() {
        return dropsItem;
    }

    public void setDropsItem(boolean dropsItem) {
        this.dropsItem = dropsItem;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    /** Whether the building is also removed from its land's data (not only from the world). */
    public boolean isRemoveData() {
        return removeData;
    }

    /**
     * Set to false, the building leaves the world while its land data keeps it.
     */
    public void setRemoveData(boolean removeData) {
        this.removeData = removeData;
    }

    /** Whether the building is removed at once instead of through its demolition. */
    public boolean isRemoveInstantly() {
        return removeInstantly;
    }

    public void setRemoveInstantly(boolean removeInstantly) {
        this.removeInstantly = removeInstantly;
    }

    /** Runs once the event passed, before anything is removed. */
    public @Nullable Runnable getBeforeRemove() {
        return beforeRemove;
    }

    public void setBeforeRemove(@Nullable Runnable beforeRemove) {
        this.beforeRemove = beforeRemove;
    }

    public boolean shouldCallEvent() {
        return callEvent;
    }

    /** Removes the building without an event. */
    public void dontCallEvent() {
        // One-way, since nothing sets callEvent back to true. Calling it on DEFAULT would affect
        // every removal using DEFAULT.
        this.callEvent = false;
    }
}
