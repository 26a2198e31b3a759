/*
 * Records a player's change of the kingdom lore, keeping both the previous and the new text next
 * to the player id held by LogPlayerOperator. serialize and deserialize handle the parent's data
 * first and then the two lore keys. addEdits exposes both texts after the parent's edits. An
 * instance built by the no-argument constructor holds null for both texts until deserialize fills
 * them.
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
 * A player changed the kingdom's lore.
 */
public class LogKingdomChangeLore extends LogPlayerOperator {
    /**
     * Shared provider tying the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_CHANGE_LORE"), LogKingdomChangeLore::new);

    /**
     * Both texts are stored, so the entry alone shows the lore before and after the change.
     */
    private String oldLore;
    private String newLore;

    protected LogKingdomChangeLore() {}

    public LogKingdomChangeLore(UUID playerId, String oldLore, String newLore) {
        super(playerId);
        this.oldLore = oldLore;
        this.newLore = newLore;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public String getOldLore() {
        return oldLore;
    }

    public String getNewLore() {
        return newLore;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setString("old_lore", oldLore);
        // These two keys must match the ones read in deserialize; renaming one side leaves that
        // text unread.
        setter.setString("new_lore", newLore);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        oldLore = getter.getString("old_lore");
        newLore = getter.getString("new_lore");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // Either text may be null if the caller passed null, and it reaches the provider that way.
        provider.raw("old_lore", oldLore);
        provider.raw("new_lore", newLore);
    }
}
