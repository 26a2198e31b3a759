/*
 * Raises a champion upgrade's level; all data travels through KingdomUpgradeUpgradeEvent, which
 * types getUpgrade as ChampionUpgrade, and this class only adds the handler list Bukkit needs per
 * event class.
 */
package org.renvaro.events.general.upgrade;


import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Fired before a champion upgrade of a kingdom is upgraded.
 */
public class KingdomChampionUpgradeUpgradeEvent extends KingdomUpgradeUpgradeEvent<ChampionUpgrade> {
    /**
     * Each event class has its own static list, so listeners for this event are kept apart from
     * those for misc upgrade and powerup events.
     */
    private static final HandlerList handlerList = new HandlerList();

    public KingdomChampionUpgradeUpgradeEvent(Kingdom kingdom, ChampionUpgrade upgrade, KingdomPlayer player, int oldLevel, int newLevel, long resourcePointsCost) {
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
