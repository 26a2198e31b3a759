package org.renvaro.constants.land.turrets;

import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * A turret standing in a land.
 */
public abstract class Turret extends KingdomBuilding<TurretStyle> {
    protected Turret(TurretStyle style, SimpleLocation origin) {
        super(style, origin);
    }
}
