/*
 * Builds a turret style from its name, its turret type and its config section, passing all three
 * unchanged to the configured building style base.
 */
package org.renvaro.constants.land.turrets;

import org.renvaro.constants.land.abstraction.ConfiguredBuildingStyle;
import org.renvaro.utils.config.ConfigSection;

/**
 * A turret style: one turret file (e.g. turrets/arrow.yml).
 */
public class TurretStyle extends ConfiguredBuildingStyle<Turret, TurretStyle, TurretType> {
    public TurretStyle(String name, TurretType type, ConfigSection config) {
        super(name, type, config);
    }
}
