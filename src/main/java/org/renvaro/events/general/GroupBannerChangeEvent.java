/*
 * Lets listeners see, change or cancel a group's banner before it is applied. The proposed banner
 * is held here and may be replaced or set to null, while the old banner is read live from the
 * group. The firing code reads getNewBanner and isCancelled after dispatch, and silence() from the
 * base class also cancels it.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.flag.GroupBanner;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;

public class GroupBannerChangeEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    /**
     * Shared by every instance; Bukkit reaches it through the static getHandlerList.
     */
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    /**
     * Mutable so that listeners can replace the banner; null is allowed both here and in the
     * setter.
     */
    private @Nullable GroupBanner newBanner;

    private final KingdomPlayer player;
    private final Group group;

    /**
     * Passed in by the constructor and returned unchanged by isBanner.
     */
    private final boolean banner;

    public GroupBannerChangeEvent(@NotNull Group group, @Nullable GroupBanner newBanner, KingdomPlayer player, boolean banner) {
        this.group = group;
        this.newBanner = newBanner;
        this.player = player;
        this.banner = banner;
    }

    /**
     * The new banner flag
     *
     * @return the new banner flag
     */
    public @Nullable GroupBanner getNewBanner() {
        return newBanner;
    }

    public boolean isBanner() {
        return banner;
    }

    /**
     * The old banner flag
     *
     * @return the old banner flag
     */
    public GroupBanner getOldBanner() {
        // Not a stored snapshot: it returns the group's current flag, so it holds the old banner
        // only until the change is applied to the group.
        return group.getFlag();
    }

    /**
     * Set the new banner flag
     *
     * @param newBanner the new banner flag
     */
    public void setNewBanner(@Nullable GroupBanner newBanner) {
        this.newBanner = newBanner;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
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
    public @NonNull KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public @NonNull Group getGroup() {
        return group;
    }
}
