package org.renvaro.constants.land.structures;

import org.renvaro.constants.land.abstraction.KingdomBuildingRegistry;
import org.renvaro.constants.land.structures.type.StructureTypeExtractor;
import org.renvaro.constants.land.structures.type.StructureTypeRegulator;
import org.renvaro.constants.land.structures.type.StructureTypeSiegeCannon;
import org.renvaro.utils.config.ConfigSection;

/**
 * The structure types and the structure styles, read from the structure files.
 */
public final class StructureRegistry extends KingdomBuildingRegistry<StructureStyle, StructureType> {
    private static final StructureRegistry INSTANCE = new StructureRegistry();

    private StructureRegistry() {
        registerType(new StructureTypeRegulator("regulator"));
        registerType(new StructureTypeExtractor("extractor"));
        registerType(new StructureTypeSiegeCannon("siege-cannon"));
    }

    public static StructureRegistry get() {
        return INSTANCE;
    }

    @Override
    protected StructureStyle createStyle(String name, StructureType type, ConfigSection config) {
        return new StructureStyle(name, type, config);
    }
}
