/*
 * Records a player placing or moving the kingdom's nexus, keeping the location before and after.
 * The parent handles the player first. This class then stores both SimpleLocations under "from"
 * and "to" with the setter's location support and reads them back through asSimpleLocation.
 * addEdits flattens each location into one text placeholder.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player placed or moved the kingdom's nexus.
 */
public class LogNexusMove extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("NEXUS_MOVE"), LogNexusMove::new);

    /**
     * Either location may be null; addEdits checks each one separately before reading its parts.
     */
    private SimpleLocation from;
    private SimpleLocation to;

    protected LogNexusMove() {}

    public LogNexusMove(UUID playerId, SimpleLocation from, SimpleLocation to) {
        super(playerId);
        this.from = from;
        this.to = to;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public SimpleLocation getFrom() {
        return from;
    }

    public SimpleLocation getTo() {
        return to;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setSimpleLocation("from", from);
        setter.setSimpleLocation("to", to);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        from = getter.get("from").asSimpleLocation();
        to = getter.get("to").asSimpleLocation();
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The text has the form "world, x, y, z", each part separated by a comma and a space. Each
        // part is whatever string form getWorld and the coordinate getters produce. A null
        // location gives a null placeholder instead.
        provider.raw("from", from == null ? null : from.getWorld() + ", " + from.getX() + ", " + from.getY() + ", " + from.getZ());
        provider.raw("to", to == null ? null : to.getWorld() + ", " + to.getX() + ", " + to.getY() + ", " + to.getZ());
    }
}
