/*
 * Writes a land, keyed by its chunk location, into a data section and rebuilds it from one: its
 * kingdom, claimer, claim time, structures and turrets. Each building becomes one section holding
 * its origin plus whatever the building serializes. On load, each section's "type" is looked up in
 * the structure or turret registry, that style's type builds the building, and the building reads
 * its remaining state and attaches itself to the land. Both directions finish with
 * DataHandlerKingdomsObject for the shared fields.
 */
package org.renvaro.data.handlers;

import java.util.ArrayList;

import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.abstraction.KingdomBuildingRegistry;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.abstraction.KingdomBuildingType;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.data.database.dataprovider.StdIdDataType;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;

/**
 * Saves and loads lands: who claimed them and since when, and their structures and turrets (each with its origin
 * and what the building itself writes).
 */
public final class DataHandlerLand extends KeyedDataHandler<SimpleChunkLocation, Land> {
    public static final DataHandlerLand INSTANCE = new DataHandlerLand();

    private DataHandlerLand() {
        super(StdIdDataType.SIMPLE_CHUNK_LOCATION, new SQLDataHandlerProperties());
    }

    @Override
    public void save(SectionableDataSetter setter, Land land) {
        setter.setUUID("kingdom", land.getKingdomId());
        setter.setUUID("claimedBy", land.getClaimedBy());
        setter.setLong("since", land.getSince());
        // Only the buildings are written, not the keys of the structure and turret maps.
        setter.get("structures").setCollection(land.getStructures().values(), DataHandlerLand::saveBuilding);
        setter.get("turrets").setCollection(land.getTurrets().values(), DataHandlerLand::saveBuilding);
        DataHandlerKingdomsObject.save(setter, land);
    }

    private static void saveBuilding(SectionCreatableDataSetter setter, KingdomBuilding<?> building) {
        // A fresh element section per building keeps each building's keys apart from the others'.
        SectionableDataSetter section = setter.createSection();
        section.setSimpleLocation("origin", building.getOrigin());
        // saveBuilding writes only "origin" itself, so the "type" key that loadBuilding needs must
        // come from what the building serializes here.
        building.serialize(new SerializationContext<>(section));
    }

    @Override
    public Land load(SectionableDataGetter getter, SimpleChunkLocation location) {
        // The land is created before its buildings, because each building is loaded into this land
        // object.
        Land land = new Land(location, getter.get("kingdom").asUUID(), getter.get("claimedBy").asUUID(), getter.getLong("since"));
        // The list given to asCollection is never filled: each building adds itself to the land
        // through building.load, and the returned list is discarded.
        getter.get("structures").asCollection(new ArrayList<>(), (list, section) -> loadBuilding(land, StructureRegistry.get(), section));
        getter.get("turrets").asCollection(new ArrayList<>(), (list, section) -> loadBuilding(land, TurretRegistry.get(), section));
        DataHandlerKingdomsObject.load(getter, land);
        return land;
    }

    /**
     * The building of the saved style, made by its type as an item's is, reads the rest itself.
     */
    private static <B extends KingdomBuilding<S>, S extends KingdomBuildingStyle<B, S, T>, T extends KingdomBuildingType<B, S, T>>
    void loadBuilding(Land land, KingdomBuildingRegistry<S, T> registry, SectionableDataGetter section) {
        S style = registry.getStyle(section.getString("type"));
        // The builder pairs the saved style with the origin read back from the section, and the
        // style's type constructs the matching building class.
        B building = style.getType().build(new KingdomItemBuilder<>(style, section.get("origin").asSimpleLocation()));
        // Deserializing before load means the building's saved state is in place before it is
        // attached to the land.
        building.deserialize(new DeserializationContext<>(section));
        building.load(land);
    }
}
