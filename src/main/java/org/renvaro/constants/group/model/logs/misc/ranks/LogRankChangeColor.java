/*
 * Records a player changing a rank's color, keeping the new color as a string. The player and rank
 * go to LogRankExistence, whose serialize, deserialize and addEdits run first, and this class only
 * adds "new_color". Only the new color is stored, so the previous color cannot be read from this
 * entry.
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
 * A player changed a rank's color.
 */
public class LogRankChangeColor extends LogRankExistence {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("RANK_CHANGE_COLOR"), LogRankChangeColor::new);

    /**
     * Kept as given, with no parsing or validation; the same string is stored, read back and
     * shown.
     */
    private String newColor;

    protected LogRankChangeColor() {}

    public LogRankChangeColor(KingdomPlayer player, Rank rank, String newColor) {
        super(player, rank);
        this.newColor = newColor;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public String getNewColor() {
        return newColor;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setString("new_color", newColor);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        newColor = getter.getString("new_color");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The stored string goes into the placeholder unchanged, so any color codes it holds reach
        // the message layer as they are.
        provider.raw("new_color", newColor);
    }
}
