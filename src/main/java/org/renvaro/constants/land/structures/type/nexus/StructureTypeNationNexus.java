package org.renvaro.constants.land.structures.type.nexus;

import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.structures.Structure;

/**
 * The nexus of a nation, placed in its capital: its level is the nation's level.
 */
public class StructureTypeNationNexus extends StructureTypeNexus {
    public StructureTypeNationNexus(String name) {
        super(name);
    }

    @Override
    public boolean isNationalNexus() {
        return true;
    }

    /**
     * The nation of the capital the nexus stands in.
     */
    @Override
    protected Group getGroup(Structure nexus) {
        // Null when the land has no kingdom or the kingdom has no nation.
        Kingdom kingdom = nexus.getLand().getKingdom();
        return kingdom == null ? null : kingdom.getNation();
    }
}
