/*
 * Records a claim of a set of chunks for the kingdom, on top of the player and time that the
 * parent classes keep. The chunks are written as a collection under "lands" and read back into a
 * HashSet. Only their count is exposed to the log message.
 */
package org.renvaro.constants.group.model.logs.lands;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player (or none) claimed lands for the kingdom.
 */
public class LogKingdomClaim extends LogPlayerOperator {
    /**
     * The namespace "KINGDOM_CLAIM" identifies this kind, and the constructor reference builds the
     * empty entry that deserialize fills.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_CLAIM"), LogKingdomClaim::new);

    private Set<SimpleChunkLocation> lands;

    /**
     * Builds an empty entry for reading. lands stays null until deserialize runs.
     */
    protected LogKingdomClaim() {}

    public LogKingdomClaim(UUID playerId, Set<SimpleChunkLocation> lands) {
        super(playerId);
        // The given set is stored as is, so later changes to it by the caller show up in the log.
        this.lands = lands;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public Set<SimpleChunkLocation> getLands() {
        return lands;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // Each chunk is written through setSimpleChunkLocation into the "lands" section, after the
        // parent fields.
        setter.get("lands").setCollection(lands, SectionCreatableDataSetter::setSimpleChunkLocation);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        // Reads into a fresh HashSet, so equal chunk entries collapse into one.
        lands = getter.get("lands").asCollection(new HashSet<>(), (set, element) -> set.add(element.asSimpleChunkLocation()));
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // Example: a claim of 3 chunks sets lands_count to 3, next to the time placeholders the
        // parents add.
        provider.raw("lands_count", lands.size());
    }
}
