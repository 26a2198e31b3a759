/*
 * Gathers an outpost's purchases keyed by item, in the order each item was first bought; each
 * later purchase of the same item is merged into the entry already kept.
 */
package org.renvaro.managers.logger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.renvaro.constants.group.model.logs.purchases.LogOutpostItemPurchase;

/**
 * Successive purchases from one outpost, merged per item.
 */
public class OutpostPurchaseCollector extends PendingLog {
    final Map<String, LogOutpostItemPurchase.Purchase> purchases = new LinkedHashMap<>();

    public void addPurchase(LogOutpostItemPurchase.Purchase purchase) {
        LogOutpostItemPurchase.Purchase merged = purchases.get(purchase.getItem());
        if (merged == null) {
            // Stores a copy, so later merges never change the purchase object the caller passed
            // in.
            purchases.put(purchase.getItem(), new LogOutpostItemPurchase.Purchase(purchase.getItem(), purchase.getAmount(), purchase.getResourcePointsCost()));
        } else {
            merged.merge(purchase);
        }
    }
}
