/*
 * Records an audit entry for a change of the kingdom's champion type, keeping the old and new type
 * strings next to the acting player's UUID held by LogPlayerOperator. serialize writes the entry
 * and deserialize rebuilds it. Each calls its parent first, so the parent's keys are handled
 * before "old_type" and "new_type". addEdits then exposes both strings as message placeholders.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * The kingdom's champion type was changed.
 */
public class LogKingdomChampionChange extends LogPlayerOperator {
    /**
     * The provider ties the namespaced id to the no-argument constructor, whose instance holds no
     * data until deserialize fills it.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_CHAMPION_CHANGE"), LogKingdomChampionChange::new);

    private String oldType;
    private String newType;

    protected LogKingdomChampionChange() {}

    public LogKingdomChampionChange(UUID playerId, String oldType, String newType) {
        super(playerId);
        this.oldType = oldType;
        this.newType = newType;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public String getOldType() {
        return oldType;
    }

    public String getNewType() {
        return newType;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // These keys must match the ones read in deserialize; renaming one means deserialize no
        // longer reads what older entries stored.
        setter.setString("old_type", oldType);
        setter.setString("new_type", newType);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        oldType = getter.getString("old_type");
        newType = getter.getString("new_type");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("old_type", oldType);
        provider.raw("new_type", newType);
    }
}
