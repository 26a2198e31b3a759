package org.renvaro.managers.logger;

/**
 * Successive upgrades of one thing, from the level before the first to the level after the last,
 * with the cost of them all.
 */
public class UpgradeCollector extends PendingLog {
    private final int oldLevel;
    private int newLevel;
    private long resourcePointsCost;

    public UpgradeCollector(int oldLevel) {
        this.oldLevel = oldLevel;
        // The new level starts at the old one, so a collector with no upgrade set shows no change.
        this.newLevel = oldLevel;
    }

    public int getOldLevel() {
        return oldLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public void setNewLevel(int newLevel) {
        // This replaces the level rather than adding to it, so the collector ends at the last
        // level set.
        this.newLevel = newLevel;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    public void addResourcePointsCost(long cost) {
        this.resourcePointsCost += cost;
    }
}
