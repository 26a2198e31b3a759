/*
 * Records a player renaming the kingdom, holding the old and the new name next to the player id
 * from LogPlayerOperator. The parent's data is serialized first, then "old_name" and "new_name".
 * Deserialization reads them back in the same order into an instance built by the no-argument
 * constructor. addEdits exposes both names after the parent's edits, so messages can show the
 * change from one to the other.
 */
package org.renvaro.constants.group.model.logs.misc.renames;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player renamed the kingdom.
 */
public class LogKingdomRename extends LogPlayerOperator {
    /**
     * Shared provider tying the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_RENAME"), LogKingdomRename::new);

    /**
     * Both names are kept, because the kingdom's current name alone would not show what it was
     * called before.
     */
    private String oldName;
    private String newName;

    protected LogKingdomRename() {}

    public LogKingdomRename(UUID playerId, String oldName, String newName) {
        super(playerId);
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setString("old_name", oldName);
        // The keys here must match those read in deserialize; renaming only one side leaves stored
        // names unread.
        setter.setString("new_name", newName);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        oldName = getter.getString("old_name");
        newName = getter.getString("new_name");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("old_name", oldName);
        // The names go in as stored; a null passed to the constructor reaches the provider as
        // null.
        provider.raw("new_name", newName);
    }
}
