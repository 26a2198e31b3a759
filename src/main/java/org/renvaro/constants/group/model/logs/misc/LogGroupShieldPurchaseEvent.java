/*
 * Records a player's shield purchase for the group. It keeps the shield time left before and after
 * the purchase, in milliseconds, and the resource point cost, next to the player and time that the
 * parent classes keep. All three values are written as longs under snake_case keys and passed raw
 * to the message.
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
 * A player bought a shield for the group: the shield time left before and after, in milliseconds.
 */
public class LogGroupShieldPurchaseEvent extends LogPlayerOperator {
    /**
     * The namespace "GROUP_SHIELD_PURCHASE" identifies this kind when it is registered.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("GROUP_SHIELD_PURCHASE"), LogGroupShieldPurchaseEvent::new);

    private long oldTimeLeft;
    private long newTimeLeft;
    private long resourcePointsCost;

    /**
     * The empty entry for the provider. All three longs stay 0 until deserialize fills them.
     */
    protected LogGroupShieldPurchaseEvent() {}

    /**
     * Both times are in milliseconds. Their difference is the shield time the purchase added.
     */
    public LogGroupShieldPurchaseEvent(UUID playerId, long oldTimeLeft, long newTimeLeft, long resourcePointsCost) {
        super(playerId);
        this.oldTimeLeft = oldTimeLeft;
        this.newTimeLeft = newTimeLeft;
        this.resourcePointsCost = resourcePointsCost;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public long getOldTimeLeft() {
        return oldTimeLeft;
    }

    public long getNewTimeLeft() {
        return newTimeLeft;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // These keys must match those read in deserialize, since a missing key falls back to
        // whatever getLong gives for it.
        setter.setLong("old_time_left", oldTimeLeft);
        setter.setLong("new_time_left", newTimeLeft);
        setter.setLong("resource_points_cost", resourcePointsCost);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        oldTimeLeft = getter.getLong("old_time_left");
        newTimeLeft = getter.getLong("new_time_left");
        resourcePointsCost = getter.getLong("resource_points_cost");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The values go out as raw milliseconds. Example: old 3600000 and new 10800000 means one
        // hour was left and the purchase added two more.
        provider.raw("old_time_left", oldTimeLeft);
        provider.raw("new_time_left", newTimeLeft);
        provider.raw("resource_points_cost", resourcePointsCost);
    }
}
