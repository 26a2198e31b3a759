package org.renvaro.constants.land.turrets;

import org.renvaro.constants.land.KingdomBuildingHandler;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.managers.buildings.turrets.TurretManager;

/**
 * A turret standing in a land.
 */
public abstract class Turret extends KingdomBuilding<TurretStyle> {
    protected Turret(TurretStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    @Override
    protected void addTo(Land land) {
        land.unsafeGetTurrets().put(origin, this);
    }

    @Override
    protected void removeFrom(Land land) {
        land.unsafeGetTurrets().remove(origin, this);
    }

    @Override
    public KingdomBuildingHandler<?> getKingdomBlockHandler() {
        return TurretManager.INSTANCE;
    }
}
