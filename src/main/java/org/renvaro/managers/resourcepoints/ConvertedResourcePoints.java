package org.renvaro.managers.resourcepoints;

import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Items turned into resource points: the items given, those that were worth something, those given back, and what
 * they were worth in all.
 */
public final class ConvertedResourcePoints {
    /**
     * As built by ResourcePointManager, each original item is in exactly one of the converted and
     * left-over lists.
     */
    private final List<ItemStack> originalItems, convertedItems, leftOvers;
    private final double totalWorth;

    public ConvertedResourcePoints(List<ItemStack> originalItems, List<ItemStack> convertedItems, List<ItemStack> leftOvers, double totalWorth) {
        // The given lists are wrapped, not copied; changes to them still show through.
        this.originalItems = Collections.unmodifiableList(originalItems);
        this.convertedItems = Collections.unmodifiableList(convertedItems);
        this.leftOvers = Collections.unmodifiableList(leftOvers);
        this.totalWorth = totalWorth;
    }

    public List<ItemStack> getOriginalItems() {
        return originalItems;
    }

    public List<ItemStack> getConvertedItems() {
        return convertedItems;
    }

    /** The items that are worth nothing, to give back. */
    public List<ItemStack> getLeftOvers() {
        return leftOvers;
    }

    /**
     * The sum of worth times amount over the converted items.
     */
    public double getTotalWorth() {
        return totalWorth;
    }
}
