/*
 * Records, on the defending kingdom's side, an invasion against it. It keeps the invader player
 * (the parent's playerId), the attacking kingdom's id, the chunk the invasion started in, and how
 * it ended. The constructor takes these from a live Invasion. serialize and deserialize write and
 * read them under fixed keys after the parent's fields. addEdits turns the ids into names only
 * when the message is built.
 */
package org.renvaro.constants.group.model.logs.lands;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.invasions.Invasion;

/**
 * The kingdom was invaded: by whom, where and how it ended. The log's player is the invader.
 */
public class LogKingdomInvaded extends LogPlayerOperator {
    /**
     * The namespace "KINGDOM_INVADED" keeps this kind apart from the invader-side log, even though
     * the two store similar data.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_INVADED"), LogKingdomInvaded::new);

    /**
     * Holds a kingdom id, not a player id. addEdits resolves it with Kingdom.getKingdom.
     */
    private UUID attacker;
    private SimpleChunkLocation location;
    private Invasion.Result result;

    /**
     * Builds an empty entry for the provider. All fields stay null until deserialize runs.
     */
    protected LogKingdomInvaded() {}

    public LogKingdomInvaded(Invasion invasion) {
        super(invasion.getInvaderPlayer().getUniqueId());
        this.attacker = invasion.getAttacker().getId();
        // Only the chunk of the start location is kept, not the exact block.
        this.location = SimpleChunkLocation.of(invasion.getStartLocation());
        this.result = invasion.getResult();
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public UUID getAttacker() {
        return attacker;
    }

    /** Where the invasion started. */
    public SimpleChunkLocation getLocation() {
        return location;
    }

    public Invasion.Result getResult() {
        return result;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setUUID("attacker", attacker);
        setter.get("location").setSimpleChunkLocation(location);
        // The result is stored by its enum constant name, and null is written as null.
        setter.setString("result", result == null ? null : result.name());
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        attacker = getter.get("attacker").asUUID();
        location = getter.get("location").asSimpleChunkLocation();
        String result = getter.getString("result");
        // The stored name must exactly match an Invasion.Result constant. Any other non-null name
        // makes valueOf throw an IllegalArgumentException.
        this.result = result == null ? null : Invasion.Result.valueOf(result);
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The name is looked up when the message is built, so it shows the kingdom's current name.
        // A null id or a null lookup leaves the placeholder null.
        Kingdom kingdom = attacker == null ? null : Kingdom.getKingdom(attacker);
        provider.raw("attacker", kingdom == null ? null : kingdom.getName());
        // Bukkit's offline player name can be null for a player the server has never seen.
        provider.raw("invader", playerId == null ? null : Bukkit.getOfflinePlayer(playerId).getName());
        provider.raw("result", result == null ? null : result.name());
        // The world and coordinate placeholders are added only when a location was recorded.
        if (location != null) provider.raws("world", location.getWorld(), "x", location.getX(), "z", location.getZ());
    }
}
