package org.renvaro.constants.land.turrets;

import org.renvaro.constants.land.abstraction.KingdomBuildingRegistry;
import org.renvaro.constants.land.turrets.types.TurretTypeInferno;
import org.renvaro.constants.land.turrets.types.TurretTypeMine;
import org.renvaro.constants.land.turrets.types.TurretTypeRanged;
import org.renvaro.utils.config.ConfigSection;

/**
 * The turret types and the turret styles, read from the turret files.
 */
public final class TurretRegistry extends KingdomBuildingRegistry<TurretStyle, TurretType> {
    private static final TurretRegistry INSTANCE = new TurretRegistry();

    private TurretRegistry() {
        registerType(new TurretTypeRanged("ranged"));
        registerType(new TurretTypeInferno("inferno"));
        registerType(new TurretTypeMine("mine"));
    }

    public static TurretRegistry get() {
        return INSTANCE;
    }

    @Override
    protected TurretStyle createStyle(String name, TurretType type, ConfigSection config) {
        return new TurretStyle(name, type, config);
    }
}
