/*
 * Records a player switching the kingdom's pacifism on or off, storing the new state only. The
 * parent writes and reads the acting player first, then this class handles the boolean under
 * "pacifist". addEdits passes the raw boolean to the placeholder of the same name.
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
 * A player changed the kingdom's pacifism.
 */
public class LogKingdomPacifismStateChange extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_PACIFISM_STATE_CHANGE"), LogKingdomPacifismStateChange::new);

    /**
     * Only the resulting state is kept, so this entry alone does not tell what the state was
     * before.
     */
    private boolean pacifist;

    protected LogKingdomPacifismStateChange() {}

    public LogKingdomPacifismStateChange(UUID playerId, boolean pacifist) {
        super(playerId);
        this.pacifist = pacifist;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public boolean isPacifist() {
        return pacifist;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setBoolean("pacifist", pacifist);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        // Read through the generic get accessor and converted with asBoolean, while serialize uses
        // the typed setBoolean; the key must stay "pacifist" on both sides.
        pacifist = getter.get("pacifist").asBoolean();
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("pacifist", pacifist);
    }
}
