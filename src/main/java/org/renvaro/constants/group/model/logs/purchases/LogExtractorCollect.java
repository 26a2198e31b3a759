/*
 * Records how many resource points a player collected from an extractor and where that extractor
 * stands, next to the player id held by LogPlayerOperator. The amount is kept as a double and the
 * position as a SimpleLocation. Each is written under its own key and read back in the same order
 * after the parent's data. addEdits turns the amount into one placeholder and, when a location is
 * present, its coordinates and world into four more.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player collected the resource points of an extractor.
 */
public class LogExtractorCollect extends LogPlayerOperator {
    /**
     * Shared provider tying the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("EXTRACTOR_COLLECT"), LogExtractorCollect::new);

    /**
     * Fractional amounts are kept as given; nothing here rounds them.
     */
    private double resourcePoints;
    private SimpleLocation location;

    /**
     * Leaves resourcePoints at 0.0 and location null until deserialize runs.
     */
    protected LogExtractorCollect() {}

    /**
     * location may be null; addEdits then omits the coordinate placeholders.
     */
    public LogExtractorCollect(double resourcePoints, UUID playerId, SimpleLocation location) {
        super(playerId);
        this.resourcePoints = resourcePoints;
        this.location = location;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public double getResourcePoints() {
        return resourcePoints;
    }

    public SimpleLocation getLocation() {
        return location;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // The stored key "resourcePoints" is not the placeholder name "resource_points" used in
        // addEdits; the two are separate names.
        setter.setDouble("resourcePoints", resourcePoints);
        setter.setSimpleLocation("location", location);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        resourcePoints = getter.getDouble("resourcePoints");
        location = getter.get("location").asSimpleLocation();
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("resource_points", resourcePoints);
        // With a location at x 10, y 64, z -5 in world "w", this adds x=10, y=64, z=-5 and
        // world=w; a null location adds none of the four.
        if (location != null) provider.raws("x", location.getX(), "y", location.getY(), "z", location.getZ(), "world", location.getWorld());
    }
}
