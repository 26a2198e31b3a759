package org.renvaro.constants.land.structures.type.nexus;

/**
 * The nexus of a nation, placed in its capital: its level is the nation's level.
 */
public abstract class StructureTypeNationNexus extends StructureTypeNexus {
    public StructureTypeNationNexus(String name) {
        super(name);
    }

    @Override
    public boolean isNationalNexus() {
        return true;
    }
}
