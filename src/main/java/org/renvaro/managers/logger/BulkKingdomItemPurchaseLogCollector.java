package org.renvaro.managers.logger;

/**
 * Successive purchases of one kind of item, with their amounts and costs added up.
 */
public class BulkKingdomItemPurchaseLogCollector extends PendingLog {
    private int amount;
    private long resourcePointsCost;

    public int getAmount() {
        return amount;
    }

    /**
     * Both totals start at zero and grow by each purchase added. Nothing here resets them.
     */
    public void addAmount(int amount) {
        this.amount += amount;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    public void addResourcePointCost(long cost) {
        this.resourcePointsCost += cost;
    }
}
