/*
 * Records a change in this kingdom's relation to another kingdom, storing the other kingdom's id
 * and the old and new relation. The other kingdom is kept as a UUID, not a Kingdom object.
 * addEdits therefore looks it up again each time it builds message values and copes with it not
 * being found. Relations are stored by enum constant name and turned back into constants with
 * valueOf when read. Unlike the player-based entries, no acting player is recorded.
 */
package org.renvaro.constants.group.model.logs.misc.relations;

import java.util.UUID;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * The kingdom's relation with another kingdom changed.
 */
public class LogKingdomRelationshipChangeEvent extends AuditLog {
    /**
     * Shared provider tying the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_RELATIONSHIP_CHANGE"), LogKingdomRelationshipChangeEvent::new);

    /**
     * Only the id is kept; the Kingdom is resolved on demand in addEdits.
     */
    private UUID otherKingdom;
    private KingdomRelation oldRelation, newRelation;

    protected LogKingdomRelationshipChangeEvent() {}

    public LogKingdomRelationshipChangeEvent(Kingdom otherKingdom, KingdomRelation oldRelation, KingdomRelation newRelation) {
        // otherKingdom must be non-null, since getId is called on it directly.
        this.otherKingdom = otherKingdom.getId();
        this.oldRelation = oldRelation;
        this.newRelation = newRelation;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public UUID getOtherKingdom() {
        return otherKingdom;
    }

    public KingdomRelation getOldRelation() {
        return oldRelation;
    }

    public KingdomRelation getNewRelation() {
        return newRelation;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setUUID("otherKingdom", otherKingdom);
        // A null relation is written as a null string rather than skipped, and deserialize maps it
        // back to null.
        setter.setString("oldRelation", oldRelation == null ? null : oldRelation.name());
        setter.setString("newRelation", newRelation == null ? null : newRelation.name());
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        otherKingdom = getter.get("otherKingdom").asUUID();
        String relation = getter.getString("oldRelation");
        // valueOf throws IllegalArgumentException if the stored text no longer names a
        // KingdomRelation constant, for example after a constant is renamed.
        oldRelation = relation == null ? null : KingdomRelation.valueOf(relation);
        relation = getter.getString("newRelation");
        newRelation = relation == null ? null : KingdomRelation.valueOf(relation);
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // If the id is null or Kingdom.getKingdom finds nothing, provider.other is skipped and
        // "other_kingdom" is given null instead of a name.
        Kingdom kingdom = otherKingdom == null ? null : Kingdom.getKingdom(otherKingdom);
        if (kingdom != null) provider.other(kingdom);
        provider.raw("other_kingdom", kingdom == null ? null : kingdom.getName());
        // The enum constant name is passed as is, not a display label.
        provider.raw("old_relation", oldRelation == null ? null : oldRelation.name());
        provider.raw("new_relation", newRelation == null ? null : newRelation.name());
    }
}
