/*
 * Keeps a rank's new name as an audit log entry beside the player and rank held by
 * LogRankExistence. Serialization writes the parent's data and then "new_name". Deserialization
 * reads in the same order into an instance built by the no-argument constructor. addEdits exposes
 * the name as the "new_name" placeholder after the parent's edits.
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
 * A player renamed a rank.
 */
public class LogRankChangeName extends LogRankExistence {
    /**
     * Shared provider for this entry type, tying the kingdoms-namespaced id to the constructor
     * reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("RANK_CHANGE_NAME"), LogRankChangeName::new);

    private String newName;

    /**
     * newName stays null until deserialize runs.
     */
    protected LogRankChangeName() {}

    public LogRankChangeName(KingdomPlayer player, Rank rank, String newName) {
        super(player, rank);
        this.newName = newName;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setString("new_name", newName);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        // Reads the same key written in serialize, so both must change together.
        newName = getter.getString("new_name");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The name is passed as stored; a null given to the constructor reaches the provider as
        // null.
        provider.raw("new_name", newName);
    }
}
