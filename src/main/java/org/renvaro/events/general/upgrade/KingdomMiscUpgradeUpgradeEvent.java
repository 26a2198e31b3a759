/*
 * Raises a misc upgrade's level, with the old and new level and the resource point cost held by
 * UpgradeEvent and getUpgrade typed as MiscUpgrade.
 */
package org.renvaro.events.general.upgrade;


import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Fired before a misc upgrade of a kingdom is upgraded.
 */
public class KingdomMiscUpgradeUpgradeEvent extends KingdomUpgradeUpgradeEvent<MiscUpgrade> {
    /**
     * Distinct from the list in KingdomMiscUpgradeToggleEvent, so listeners for level changes and
     * for toggles of misc upgrades are registered apart.
     */
    private static final HandlerList handlerList = new HandlerList();

    public KingdomMiscUpgradeUpgradeEvent(Kingdom kingdom, MiscUpgrade upgrade, KingdomPlayer player, int oldLevel, int newLevel, long resourcePointsCost) {
        super(kingdom, upgrade, player, oldLevel, newLevel, resourcePointsCost);
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

}
