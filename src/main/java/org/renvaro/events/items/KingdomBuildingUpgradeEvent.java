package org.renvaro.events.items;

import java.util.Objects;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.upgrade.UpgradableUpgradeEvent;

/**
 * A player upgrading a building from its current level to a new one, for a resource point cost.
 * Cancelling it stops the upgrade.
 */
public class KingdomBuildingUpgradeEvent<B extends KingdomBuilding<?>> extends UpgradableUpgradeEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final B building;

    public KingdomBuildingUpgradeEvent(KingdomPlayer player, B building, int newLevel, long cost) {
        // oldLevel is read from the building here, so build the event before its level changes. A
        // null building throws on this line, before requireNonNull's message.
        super(player, building.getLevel(), newLevel, cost);
        this.building = Objects.requireNonNull(building, "Building cannot be null");
    }

    public B getBuilding() {
        return building;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
