/*
 * Records a player converting into the kingdom's resource points, keeping the point total before
 * and after as doubles. The parent's serialize and deserialize handle the player first. Then
 * "before" and "after" are written and read with typed double accessors, and addEdits exposes both
 * totals as placeholders.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player donated to the kingdom's resource points.
 */
public class LogKingdomResourcePointsConvert extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_RESOURCE_POINTS_CONVERT"), LogKingdomResourcePointsConvert::new);

    /**
     * The amount added is not stored; it is after minus before, e.g. before 120.0 and after 170.5
     * means 50.5 points.
     */
    private double before;
    private double after;

    protected LogKingdomResourcePointsConvert() {}

    public LogKingdomResourcePointsConvert(UUID playerId, double before, double after) {
        super(playerId);
        this.before = before;
        this.after = after;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public double getBefore() {
        return before;
    }

    public double getAfter() {
        return after;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setDouble("before", before);
        setter.setDouble("after", after);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        // Both values come back exactly as stored; nothing ties after to before, so any pair reads
        // back unchanged.
        before = getter.getDouble("before");
        after = getter.getDouble("after");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("before", before);
        provider.raw("after", after);
    }
}
