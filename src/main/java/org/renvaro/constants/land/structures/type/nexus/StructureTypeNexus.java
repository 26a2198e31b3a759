package org.renvaro.constants.land.structures.type.nexus;

import org.renvaro.constants.land.structures.StructureType;

/**
 * The nexus of a kingdom: its level is the kingdom's level, and it opens the kingdom's nexus menu.
 */
public abstract class StructureTypeNexus extends StructureType {
    public StructureTypeNexus(String name) {
        super(name);
    }

    @Override
    public boolean isNexus() {
        return true;
    }
}
