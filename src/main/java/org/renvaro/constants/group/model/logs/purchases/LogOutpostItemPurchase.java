/*
 * Records a player's purchase of items from one of the kingdom's outposts: where the outpost is,
 * the total resource points paid, and a map from item name to Purchase. Purchase.merge adds one
 * purchase's amount and cost onto another, so repeated buys of one item can be accumulated into a
 * single entry. serialize writes the location, the total cost and the map, with each item name as
 * a key and its amount and cost in a nested section. deserialize rebuilds the map in stored order,
 * taking each Purchase's item name from its key. addEdits exposes the total cost, the number of
 * distinct items and, when known, the coordinates.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player bought items from an outpost of the kingdom; successive purchases are merged per item.
 */
public class LogOutpostItemPurchase extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("OUTPOST_ITEM_PURCHASE"), LogOutpostItemPurchase::new);

    private SimpleLocation location;
    private double resourcePointsCost;
    /**
     * Keyed by item name; each Purchase also carries that name.
     */
    private Map<String, Purchase> purchases;

    protected LogOutpostItemPurchase() {}

    /**
     * @param location  where the outpost is.
     * @param purchases the purchases by item name.
     */
    public LogOutpostItemPurchase(SimpleLocation location, double resourcePointsCost, UUID playerId, Map<String, Purchase> purchases) {
        super(playerId);
        this.location = location;
        this.resourcePointsCost = resourcePointsCost;
        // The map is kept as the given reference, not copied, so getPurchases returns that same
        // object and later changes to it show in this log.
        this.purchases = purchases;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public SimpleLocation getLocation() {
        return location;
    }

    public double getResourcePointsCost() {
        return resourcePointsCost;
    }

    public Map<String, Purchase> getPurchases() {
        return purchases;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setSimpleLocation("location", location);
        setter.setDouble("cost", resourcePointsCost);
        // For each entry the item name becomes the key, and the value becomes a new section
        // holding only "amount" and "cost"; the item name is not repeated inside it.
        setter.get("purchases").setMap(purchases, (item, id, purchase) -> {
            id.setString(item);
            SectionableDataSetter section = id.getValueProvider().createSection();
            section.setInt("amount", purchase.getAmount());
            section.setDouble("cost", purchase.getResourcePointsCost());
        });
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        location = getter.get("location").asSimpleLocation();
        resourcePointsCost = getter.getDouble("cost");
        // A LinkedHashMap keeps entries in the order they are read, and each Purchase is rebuilt
        // with its item name taken from the key.
        purchases = getter.get("purchases").asMap(new LinkedHashMap<String, Purchase>(), (map, key, value) -> {
            String item = key.asString();
            map.put(item, new Purchase(item, value.getInt("amount"), value.getDouble("cost")));
        });
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // "items" counts distinct item names, not units: 3 apples plus 5 bread gives 2.
        provider.raws("resource_points", resourcePointsCost, "items", purchases.size());
        // Without a location the x, y, z and world placeholders are not set.
        if (location != null) provider.raws("x", location.getX(), "y", location.getY(), "z", location.getZ(), "world", location.getWorld());
    }

    /**
     * An amount of one outpost item, with what it cost.
     */
    public static class Purchase {
        private final String item;
        private int amount;
        /**
         * amount and cost are not final so merge can add to them; item stays fixed.
         */
        private double resourcePointsCost;

        public Purchase(String item, int amount, double resourcePointsCost) {
            this.item = item;
            this.amount = amount;
            this.resourcePointsCost = resourcePointsCost;
        }

        public String getItem() {
            return item;
        }

        public int getAmount() {
            return amount;
        }

        public double getResourcePointsCost() {
            return resourcePointsCost;
        }

        /**
         * Adds another purchase of the same item to this one.
         */
        public void merge(Purchase other) {
            // Adds both totals, e.g. 3 items for 6.0 merged with 2 for 4.0 gives 5 for 10.0; the
            // item names are not compared.
            this.amount += other.amount;
            this.resourcePointsCost += other.resourcePointsCost;
        }
    }
}
