package org.renvaro.events.items;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.upgrade.UpgradableUpgradeEvent;

/**
 * A player upgrading a building from its current level to a new one, for a resource point cost.
 * Cancelling it stops the upgrade.
 */
public class KingdomBuildingUpgradeEvent<B extends KingdomBuilding<?>> extends KingdomItemEvent<B> implements UpgradableUpgradeEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final int newLevel;
    private final long cost;

    public KingdomBuildingUpgradeEvent(KingdomPlayer player, B building, int newLevel, long cost) {
        super(null, player, building);
        this.newLevel = newLevel;
        this.cost = cost;
    }

    @Override
    public int getOldLevel() {
        return getBuilding().getLevel();
    }

    @Override
    public int getNewLevel() {
        return newLevel;
    }

    @Override
    public long getResourcePointsCost() {
        return cost;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
