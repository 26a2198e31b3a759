/*
 * Records a player joining the kingdom, with the UUID of whoever invited them. The parent writes
 * and reads the joining player under "player" before this class handles "inviter", and addEdits
 * shows the inviter as a name.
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
 * A player joined the kingdom, invited by the inviter if any.
 */
public class LogKingdomJoin extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_JOIN"), LogKingdomJoin::new);

    /**
     * Null when the join had no inviter; addEdits checks for null before the name lookup, so such
     * an entry still renders.
     */
    private UUID inviter;

    protected LogKingdomJoin() {}

    public LogKingdomJoin(UUID playerId, UUID inviter) {
        super(playerId);
        this.inviter = inviter;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public UUID getInviter() {
        return inviter;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setUUID("inviter", inviter);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        inviter = getter.get("inviter").asUUID();
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // getOfflinePlayer is looked up each time placeholders are built, so the name shown is
        // whatever Bukkit currently knows for that UUID, not a name saved with the entry.
        provider.raw("inviter", inviter == null ? null : Bukkit.getOfflinePlayer(inviter).getName());
    }
}
