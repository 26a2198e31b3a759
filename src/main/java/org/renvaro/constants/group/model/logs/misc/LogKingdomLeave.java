/*
 * Records a player leaving the kingdom together with a LeaveReason. The parent handles the leaving
 * player's UUID under "player" first. This class then stores the reason by its enum constant name
 * under "reason", parses it back on load, and shows the name as a placeholder.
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
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.string.Strings;

/**
 * A player left the kingdom.
 */
public class LogKingdomLeave extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_LEAVE"), LogKingdomLeave::new);

    private LeaveReason reason;

    protected LogKingdomLeave() {}

    public LogKingdomLeave(UUID playerId, LeaveReason reason) {
        super(playerId);
        this.reason = reason;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public LeaveReason getReason() {
        return reason;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // A null reason is written as a null string, which deserialize reads back as null.
        setter.setString("reason", reason == null ? null : reason.name());
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        // getString runs twice, once for the check and once for the parse. A null or empty value
        // yields null, and a name that is not a LeaveReason constant makes valueOf throw
        // IllegalArgumentException.
        reason = Strings.isNullOrEmpty(getter.getString("reason")) ? null : LeaveReason.valueOf(getter.getString("reason"));
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("reason", reason == null ? null : reason.name());
    }
}
