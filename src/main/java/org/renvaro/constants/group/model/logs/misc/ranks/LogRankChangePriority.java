/*
 * Logs the priority a player gave to a rank, next to the player and rank held by LogRankExistence.
 * The new value is an int written under "new_priority" after the parent's data and read back in
 * the same order. addEdits adds it as a placeholder once the parent's edits are in. Only the new
 * priority is kept, so the entry does not show the previous one.
 */
package org.renvaro.constants.group.model.logs.misc.ranks;


import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player changed a rank's priority.
 */
public class LogRankChangePriority extends LogRankExistence {
    /**
     * One provider shared by all entries of this type, linking the kingdoms-namespaced id to the
     * constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("RANK_CHANGE_PRIORITY"), LogRankChangePriority::new);

    private int newPriority;

    /**
     * Used to build an empty entry; newPriority is 0 until deserialize sets it.
     */
    protected LogRankChangePriority() {}

    public LogRankChangePriority(KingdomPlayer player, Rank rank, int newPriority) {
        super(player, rank);
        this.newPriority = newPriority;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public int getNewPriority() {
        return newPriority;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // Stored under the same key that deserialize reads; the two must stay in step.
        setter.setInt("new_priority", newPriority);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        newPriority = getter.getInt("new_priority");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The priority is passed as the raw int, for example 3 stays 3.
        provider.raw("new_priority", newPriority);
    }
}
