/*
 * Records a player's teleport between two of the kingdom's warp pads, with the fuel it cost. Three
 * locations are kept: from, to and location; all three are stored under their own keys, along with
 * the fuel under "fuel". addEdits exposes the fuel, plus the from and to coordinates under
 * separate prefixes when each is known; the third location is stored but produces no placeholders.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player teleported from one warp pad of the kingdom to another, paying its fuel.
 */
public class LogWarppadTeleport extends LogPlayerOperator {
    /**
     * The no-argument constructor referenced here leaves every field empty until deserialize sets
     * it.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("WARPPAD_TELEPORT"), LogWarppadTeleport::new);

    /**
     * location is saved and loaded like from and to, but addEdits does not use it.
     */
    private SimpleLocation from, to, location;
    private double fuelCost;

    protected LogWarppadTeleport() {}

    public LogWarppadTeleport(UUID playerId, SimpleLocation from, SimpleLocation to, SimpleLocation location, double fuelCost) {
        super(playerId);
        this.from = from;
        this.to = to;
        this.location = location;
        this.fuelCost = fuelCost;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setSimpleLocation("from", from);
        setter.setSimpleLocation("to", to);
        setter.setSimpleLocation("location", location);
        // Stored under "fuel", not the field name; deserialize reads the same key.
        setter.setDouble("fuel", fuelCost);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        // The three reads mirror the three writes in serialize, key for key.
        from = getter.get("from").asSimpleLocation();
        to = getter.get("to").asSimpleLocation();
        location = getter.get("location").asSimpleLocation();
        fuelCost = getter.getDouble("fuel");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("fuel", fuelCost);
        // The from_ and to_ prefixes keep the two sets of coordinates apart in one message; a null
        // endpoint just leaves its four placeholders unset.
        if (from != null) provider.raws("from_x", from.getX(), "from_y", from.getY(), "from_z", from.getZ(), "from_world", from.getWorld());
        if (to != null) provider.raws("to_x", to.getX(), "to_y", to.getY(), "to_z", to.getZ(), "to_world", to.getWorld());
    }
}
