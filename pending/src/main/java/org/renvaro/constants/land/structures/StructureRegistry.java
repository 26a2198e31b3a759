package org.renvaro.constants.land.structures;

import org.renvaro.constants.land.abstraction.KingdomBuildingRegistry;
import org.renvaro.utils.config.ConfigSection;

/**
 * The structure types and the structure styles, read from the structure files.
 */
public final class StructureRegistry extends KingdomBuildingRegistry<StructureStyle, StructureType> {
    private static final StructureRegistry INSTANCE = new StructureRegistry();

    private StructureRegistry() {}

    public static StructureRegistry get() {
        return INSTANCE;
    }

    @Override
    protected StructureStyle createStyle(String name, StructureType type, ConfigSection config) {
        return new StructureStyle(name, type, config);
    }
}
