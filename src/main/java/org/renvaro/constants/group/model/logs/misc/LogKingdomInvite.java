/*
 * Records an invitation of a player to the kingdom, keeping who sent it and the accept time as a
 * raw long. serialize and deserialize each run the parent's step first, which handles the invited
 * player's UUID under "player", and then write or read "inviter" and "accept_time". addEdits turns
 * the inviter's UUID into a player name for messages.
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
 * A player was invited to the kingdom, to accept until the accept time.
 */
public class LogKingdomInvite extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_INVITE"), LogKingdomInvite::new);

    private UUID inviter;
    /**
     * Stored and shown exactly as passed in; no unit conversion or formatting happens in this
     * class.
     */
    private long acceptTime;

    protected LogKingdomInvite() {}

    public LogKingdomInvite(UUID playerId, UUID inviter, long acceptTime) {
        super(playerId);
        this.inviter = inviter;
        this.acceptTime = acceptTime;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public UUID getInviter() {
        return inviter;
    }

    public long getAcceptTime() {
        return acceptTime;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setUUID("inviter", inviter);
        setter.setLong("accept_time", acceptTime);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        inviter = getter.get("inviter").asUUID();
        acceptTime = getter.getLong("accept_time");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // A null inviter becomes a null placeholder without a lookup. Otherwise Bukkit resolves
        // the offline player, whose name can itself be null for a player the server has never
        // seen.
        provider.raw("inviter", inviter == null ? null : Bukkit.getOfflinePlayer(inviter).getName());
        provider.raw("accept_time", acceptTime);
    }
}
