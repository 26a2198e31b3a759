/*
 * Records that the kingdom left a nation, keeping just that nation's UUID under "nation_id".
 * Serialization writes it after the parent's data, and deserialization reads it back in the same
 * order. When message values are built, addEdits resolves the id to the nation's current name
 * through Nation.getNation. If the id is null or no nation is found, it passes null.
 */
package org.renvaro.constants.group.model.logs.nations;

import java.util.UUID;

import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * The kingdom left a nation.
 */
public class LogKingdomNationLeave extends AuditLog {
    /**
     * Shared provider linking the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_NATION_LEAVE"), LogKingdomNationLeave::new);

    /**
     * Only the id is stored, so the nation's name is never written with the entry.
     */
    private UUID nationId;

    protected LogKingdomNationLeave() {}

    public LogKingdomNationLeave(UUID nationId) {
        this.nationId = nationId;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public UUID getNationId() {
        return nationId;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setUUID("nation_id", nationId);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        // Uses the generic get accessor to turn the stored value back into a UUID, the counterpart
        // of setUUID above.
        nationId = getter.get("nation_id").asUUID();
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // Despite its key, this placeholder holds the nation's name looked up now, or null.
        provider.raw("nation_id", nationId == null ? null : nameOfNation(nationId));
    }

    /**
     * A lookup that finds no nation returns null instead of throwing.
     */
    private static String nameOfNation(UUID id) {
        Nation nation = Nation.getNation(id);
        return nation == null ? null : nation.getName();
    }
}
