package org.renvaro.data.handlers;

import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.data.database.dataprovider.StdIdDataType;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;

/**
 * Saves and loads lands: who claimed them and since when. (The buildings of a land are not written here.)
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
        DataHandlerKingdomsObject.save(setter, land);
    }

    @Override
    public Land load(SectionableDataGetter getter, SimpleChunkLocation location) {
        Land land = new Land(location, getter.get("kingdom").asUUID(), getter.get("claimedBy").asUUID(), getter.getLong("since"));
        DataHandlerKingdomsObject.load(getter, land);
        return land;
    }
}
