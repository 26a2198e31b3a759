/*
 * Records the new claim limit given to a rank as an audit log entry, on top of the player and rank
 * that LogRankExistence keeps. The entry writes itself to a sectioned data store and reads itself
 * back into an instance made by the no-argument constructor. It also supplies its values to
 * message placeholders. Each of these steps calls the parent first, so the parent's data is
 * handled before this field.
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
 * A player changed how many lands a rank can claim.
 */
public class LogRankChangeMaxClaims extends LogRankExistence {
    /**
     * Pairs the kingdoms-namespaced id with a constructor reference; getProvider hands out this
     * one shared instance for every entry of this type.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("RANK_CHANGE_MAX_CLAIMS"), LogRankChangeMaxClaims::new);

    private int newMaxClaims;

    /**
     * Leaves newMaxClaims at 0 until deserialize fills it.
     */
    protected LogRankChangeMaxClaims() {}

    public LogRankChangeMaxClaims(KingdomPlayer player, Rank rank, int newMaxClaims) {
        super(player, rank);
        this.newMaxClaims = newMaxClaims;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public int getNewMaxClaims() {
        return newMaxClaims;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // The key must match the one read in deserialize; renaming only one side leaves stored
        // values unread.
        setter.setInt("new_max_claims", newMaxClaims);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        newMaxClaims = getter.getInt("new_max_claims");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The limit goes in as the int it was stored as, with no formatting.
        provider.raw("new_max_claims", newMaxClaims);
    }
}
