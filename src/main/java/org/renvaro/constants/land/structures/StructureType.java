package org.renvaro.constants.land.structures;

import org.renvaro.constants.land.abstraction.KingdomBuildingType;

/**
 * A kind of structure (nexus, regulator, siege cannon...). Its styles are read from the structure
 * files, whose "type" names it.
 */
public abstract class StructureType extends KingdomBuildingType<Structure, StructureStyle, StructureType> {
    public StructureType(String name) {
        super(name);
    }

    @Override
    public String getCategoryName() {
        // All structure types report this same category.
        return "Structures";
    }

    /**
     * Whether this is a kingdom's or a nation's nexus.
     */
    public boolean isNexus() {
        // False here; nexus types override these.
        return false;
    }

    /**
     * StructureTypeNationNexus returns true.
     */
    public boolean isNationalNexus() {
        return false;
    }
}
