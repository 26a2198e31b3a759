/*
 * Records a structure upgrade of the kingdom; the parent LogKingdomUpgrade holds the cost, player
 * and levels, and this class adds the structure's location, display name and style name. The
 * display name arrives as a Messenger and is turned into plain text once, in the constructor, so
 * only a string is ever kept or stored. serialize and deserialize handle "location", "displayName"
 * and "style" after the parent's fields. addEdits exposes the style, the display name and, when
 * set, the coordinates.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.purchases.LogKingdomUpgrade;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player upgraded a structure of the kingdom.
 */
public class LogUpgradeStructure extends LogKingdomUpgrade {
    /**
     * Its no-argument constructor, used by the provider, leaves all three fields null until
     * deserialize runs.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("UPGRADE_STRUCTURE"), LogUpgradeStructure::new);

    private SimpleLocation location;
    /**
     * Both are plain strings: displayName is the parsed text, and style is only the style's name.
     */
    private String displayName, style;

    protected LogUpgradeStructure() {}

    /**
     * @param displayName the building's name, kept as the text it reads as when the upgrade happens.
     */
    public LogUpgradeStructure(long resourcePointsCost, UUID playerId, int oldLevel, int newLevel, SimpleLocation location,
                    Messenger displayName, KingdomBuildingStyle<?, ?, ?> style) {
        super(resourcePointsCost, playerId, oldLevel, newLevel);
        this.location = location;
        // parse() runs once at creation, so later changes to what the Messenger would produce do
        // not reach this log; a null Messenger stays null.
        this.displayName = displayName == null ? null : displayName.parse();
        // The style must not be null, since only its name is taken.
        this.style = style.getName();
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public SimpleLocation getLocation() {
        return location;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStyle() {
        return style;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setSimpleLocation("location", location);
        // displayName may be null when no Messenger was given.
        setter.setString("displayName", displayName);
        setter.setString("style", style);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        // Read back in the order and under the keys that serialize writes.
        location = getter.get("location").asSimpleLocation();
        displayName = getter.getString("displayName");
        style = getter.getString("style");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // display_name is passed even when it is null.
        provider.raws("style", style, "display_name", displayName);
        // Without a location the coordinate placeholders are left out.
        if (location != null) provider.raws("x", location.getX(), "y", location.getY(), "z", location.getZ(), "world", location.getWorld());
    }
}
