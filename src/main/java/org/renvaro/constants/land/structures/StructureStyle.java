/*
 * Binds a structure style's name and structure type to its config section, passing all three
 * unchanged to the shared building-style base.
 */
package org.renvaro.constants.land.structures;

import org.renvaro.constants.land.abstraction.ConfiguredBuildingStyle;
import org.renvaro.utils.config.ConfigSection;

/**
 * A structure style: one structure file (e.g. structures/nexus.yml).
 */
public class StructureStyle extends ConfiguredBuildingStyle<Structure, StructureStyle, StructureType> {
    public StructureStyle(String name, StructureType type, ConfigSection config) {
        super(name, type, config);
    }
}
