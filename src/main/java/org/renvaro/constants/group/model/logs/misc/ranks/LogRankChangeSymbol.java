/*
 * Logs the new symbol a player set for a rank, beside the player and rank kept by
 * LogRankExistence. The symbol is a string written under "new_symbol" after the parent's data. It
 * is read back in the same order into an instance made by the no-argument constructor. addEdits
 * exposes it under the same name once the parent has added its edits. The previous symbol is not
 * recorded.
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
 * A player changed a rank's symbol.
 */
public class LogRankChangeSymbol extends LogRankExistence {
    /**
     * Shared provider linking the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("RANK_CHANGE_SYMBOL"), LogRankChangeSymbol::new);

    private String newSymbol;

    /**
     * newSymbol is null on an instance built this way until deserialize runs.
     */
    protected LogRankChangeSymbol() {}

    public LogRankChangeSymbol(KingdomPlayer player, Rank rank, String newSymbol) {
        super(player, rank);
        this.newSymbol = newSymbol;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public String getNewSymbol() {
        return newSymbol;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // Written under the key that deserialize reads; changing one without the other leaves
        // stored symbols unread.
        setter.setString("new_symbol", newSymbol);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        newSymbol = getter.getString("new_symbol");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The symbol string is passed unchanged, including null.
        provider.raw("new_symbol", newSymbol);
    }
}
