/*
 * Records a player being kicked from the kingdom, with the reason text and the kicker's UUID; the
 * kicked player is the UUID kept by LogPlayerOperator. serialize and deserialize run the parent's
 * step first, then handle "reason" and "kicker" with matching keys. addEdits publishes the reason
 * as given and the kicker as a player name.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player was kicked out of the kingdom.
 */
public class LogKingdomKick extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_KICK"), LogKingdomKick::new);

    private String reason;
    private UUID kicker;

    protected LogKingdomKick() {}

    /**
     * playerId is the one kicked and kicker the one who did it. Both are UUIDs, so a caller
     * swapping them would still compile and store the roles reversed.
     */
    public LogKingdomKick(UUID playerId, String reason, UUID kicker) {
        super(playerId);
        this.reason = reason;
        this.kicker = kicker;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public String getReason() {
        return reason;
    }

    public UUID getKicker() {
        return kicker;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setString("reason", reason);
        setter.setUUID("kicker", kicker);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        reason = getter.getString("reason");
        kicker = getter.get("kicker").asUUID();
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("reason", reason);
        // A null kicker skips the Bukkit lookup and yields a null placeholder.
        provider.raw("kicker", kicker == null ? null : Bukkit.getOfflinePlayer(kicker).getName());
    }
}
