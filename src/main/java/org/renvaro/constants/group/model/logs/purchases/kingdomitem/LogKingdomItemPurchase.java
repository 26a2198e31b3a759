/*
 * Base for logs of a player buying some number of buildings of a KingdomBuildingStyle for resource
 * points; subclasses add only their provider. It keeps the style object and its name, but
 * serialize writes only the name under "style", so a log read back by deserialize has a name and a
 * null style. addEdits exposes the resource points, the amount and the style name.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player bought buildings of a style for the kingdom. The style itself is known only when the log is made; a
 * loaded log has the style's name.
 */
public abstract class LogKingdomItemPurchase extends LogPlayerOperator {
    private long resourcePoints;
    private int amount;
    /**
     * Marked transient and never written by serialize; it is set only by the full constructor.
     */
    private transient KingdomBuildingStyle<?, ?, ?> style;
    private String styleName;

    protected LogKingdomItemPurchase() {}

    protected LogKingdomItemPurchase(long resourcePoints, UUID playerId, int amount, KingdomBuildingStyle<?, ?, ?> style) {
        super(playerId);
        this.resourcePoints = resourcePoints;
        this.amount = amount;
        this.style = style;
        // The name is captured at creation so it can be stored and shown even where the style
        // object is absent; a null style would fail here.
        this.styleName = style.getName();
    }

    public long getResourcePoints() {
        return resourcePoints;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * The style, or null for a loaded log.
     */
    public KingdomBuildingStyle<?, ?, ?> getStyle() {
        return style;
    }

    public String getStyleName() {
        return styleName;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setLong("resourcePoints", resourcePoints);
        setter.setInt("amount", amount);
        // Only the name is stored; deserialize cannot restore the style object from it.
        setter.setString("style", styleName);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        resourcePoints = getter.getLong("resourcePoints");
        amount = getter.getInt("amount");
        styleName = getter.getString("style");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // Uses styleName rather than style, so the placeholder also works for a log that was read
        // back.
        provider.raws("resource_points", resourcePoints, "amount", amount, "style", styleName);
    }
}
