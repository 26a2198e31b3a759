/*
 * Records a fill of a turret's ammo: what it cost, how it was filled, where the turret stands, its
 * style name, the ammo it had at the time and the ammo bought. The playerId given to the parent
 * may be absent when the fill was automatic. The fill type is stored as its enum constant name and
 * parsed back with valueOf. Only the style's name is kept, so the log can be written and read back
 * without the style object. addEdits exposes every value, and the coordinates only when a location
 * is set.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Ammo was bought for a turret of the kingdom, by a player or automatically (then with no player).
 */
public class LogTurretPurchaseAmmo extends LogPlayerOperator {
    /**
     * The provider's constructor reference leaves fillType and the other fields unset until
     * deserialize.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("TURRET_PURCHASE_AMMO"), LogTurretPurchaseAmmo::new);

    private double cost;
    private TurretAmmoFillEvent.FillType fillType;
    private SimpleLocation location;
    private String style;
    /**
     * ammo is the turret's count when the fill happened and amount is what was bought, e.g. 40 and
     * 60 for a fill from 40 to 100.
     */
    private int ammo, amount;

    protected LogTurretPurchaseAmmo() {}

    /**
     * @param ammo   the turret's ammo when the fill happened.
     * @param amount the ammo bought.
     */
    public LogTurretPurchaseAmmo(double cost, UUID playerId, TurretAmmoFillEvent.FillType fillType, SimpleLocation location,
                                 KingdomBuildingStyle<?, ?, ?> style, int ammo, int amount) {
        super(playerId);
        this.cost = cost;
        this.fillType = fillType;
        this.location = location;
        // Only the name is kept, so the style passed in must not be null.
        this.style = style.getName();
        this.ammo = ammo;
        this.amount = amount;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public double getCost() {
        return cost;
    }

    public TurretAmmoFillEvent.FillType getFillType() {
        return fillType;
    }

    public SimpleLocation getLocation() {
        return location;
    }

    public String getStyle() {
        return style;
    }

    public int getAmmo() {
        return ammo;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setDouble("cost", cost);
        // Stores the constant's name; a null fillType would fail at this call.
        setter.setString("fillType", fillType.name());
        setter.setSimpleLocation("location", location);
        setter.setString("style", style);
        setter.setInt("ammo", ammo);
        setter.setInt("amount", amount);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        cost = getter.getDouble("cost");
        // valueOf needs an exact constant name, so renaming a FillType constant makes older stored
        // logs fail to load with an exception.
        fillType = TurretAmmoFillEvent.FillType.valueOf(getter.getString("fillType"));
        location = getter.get("location").asSimpleLocation();
        style = getter.getString("style");
        ammo = getter.getInt("ammo");
        amount = getter.getInt("amount");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // fill_type receives the enum value itself rather than the name string that was stored.
        provider.raws("cost", cost, "fill_type", fillType, "style", style, "ammo", ammo, "amount", amount);
        // Coordinates are added only for a known location.
        if (location != null) provider.raws("x", location.getX(), "y", location.getY(), "z", location.getZ(), "world", location.getWorld());
    }
}
