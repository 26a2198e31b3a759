/*
 * Base for structures standing in a land. Each one is registered in the land's structure map under
 * its origin block and is handled by the structure manager.
 */
package org.renvaro.constants.land.structures;

import org.renvaro.constants.land.KingdomBuildingHandler;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.managers.buildings.structures.StructureManager;

/**
 * A structure standing in a land: a nexus, a regulator, a siege cannon...
 */
public abstract class Structure extends KingdomBuilding<StructureStyle> {
    protected Structure(StructureStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    public Messenger getDisplayName() {
        return style.getDisplayName();
    }

    @Override
    protected void addTo(Land land) {
        land.unsafeGetStructures().put(origin.toBlockVector(), this);
    }

    @Override
    protected void removeFrom(Land land) {
        // The two-argument remove drops the entry only while it still maps to this structure, so
        // another structure stored at that origin stays.
        land.unsafeGetStructures().remove(origin.toBlockVector(), this);
    }

    /**
     * Structures show no hologram of their own.
     */
    @Override
    public void updateHolograms() {
    }

    @Override
    public KingdomBuildingHandler<?> getKingdomBlockHandler() {
        // Every structure returns this same manager instance.
        return StructureManager.INSTANCE;
    }
}
