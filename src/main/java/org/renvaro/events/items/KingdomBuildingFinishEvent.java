package org.renvaro.events.items;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.building.BuildingConstruction;

/**
 * A construction of a building finished (built, upgraded, repaired or demolished). Cancelling it
 * has no effect on the construction; it is cancellable only so listeners can stop later ones.
 */
public class KingdomBuildingFinishEvent<B extends KingdomBuilding<?>> extends KingdomItemEvent<B> {
    /**
     * Bukkit reads listeners from this static list, and every instance shares it regardless of B.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final BuildingConstruction buildingConstruction;

    public KingdomBuildingFinishEvent(B building, BuildingConstruction buildingConstruction) {
        // Built with no cause and no player, since a finished construction is not a player's
        // action.
        super(null, null, building);
        this.buildingConstruction = buildingConstruction;
    }

    public BuildingConstruction getBuildingConstruction() {
        return buildingConstruction;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
