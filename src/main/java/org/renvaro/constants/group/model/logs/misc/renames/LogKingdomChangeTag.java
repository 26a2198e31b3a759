/*
 * Records a player's change of the kingdom tag, holding the previous and the new tag beside the
 * player id from LogPlayerOperator. Both tags are written after the parent's data and read back in
 * the same order into an instance made by the no-argument constructor. addEdits then adds them as
 * placeholders once the parent's edits are in. Until deserialize runs, such an instance has null
 * tags.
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
 * A player changed the kingdom's tag.
 */
public class LogKingdomChangeTag extends LogPlayerOperator {
    /**
     * Shared provider linking the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_CHANGE_TAG"), LogKingdomChangeTag::new);

    /**
     * Keeping the old tag lets the entry show what was replaced, not only the result.
     */
    private String oldTag;
    private String newTag;

    protected LogKingdomChangeTag() {}

    public LogKingdomChangeTag(UUID playerId, String oldTag, String newTag) {
        super(playerId);
        this.oldTag = oldTag;
        this.newTag = newTag;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public String getOldTag() {
        return oldTag;
    }

    public String getNewTag() {
        return newTag;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setString("old_tag", oldTag);
        // Stored under "old_tag" and "new_tag"; deserialize reads the same keys, so both places
        // change together.
        setter.setString("new_tag", newTag);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        oldTag = getter.getString("old_tag");
        newTag = getter.getString("new_tag");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("old_tag", oldTag);
        // Tags are passed unchanged, so a null from the constructor stays null here.
        provider.raw("new_tag", newTag);
    }
}
