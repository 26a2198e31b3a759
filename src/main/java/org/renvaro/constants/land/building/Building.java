package org.renvaro.constants.land.building;

import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.building.info.BuildingSettings;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.server.location.BlockLocation3;
import org.renvaro.server.location.Direction;

/**
 * The placed blocks of a kingdom building: where it is, which way it faces and what it covers.
 */
public interface Building {
    BlockLocation3 getOrigin();

    Direction getFacing();

    BuildingSettings getSettings();

    void updateSettings(BuildingSettings settings);

    NamespacedMap<Object> getMetadata();

    Region getRegion();

    /**
     * Whether this is a construction that has not finished yet.
     */
    default boolean isUnderConstruction() {
        // Only a construction can be under construction. A cancelled one counts as under
        // construction, because it is not finished.
        return this instanceof BuildingConstruction construction && !construction.getState().isFinished();
    }

    default void serialize(SerializationContext<SectionableDataSetter> context) {
        // The facing is written by its constant name, so renaming a Direction constant changes
        // what is saved.
        context.getDataProvider().setString("facing", getFacing().name());
    }

    /**
     * Does nothing unless overridden.
     */
    default void unload() {}
}
