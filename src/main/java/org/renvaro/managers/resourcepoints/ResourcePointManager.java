package org.renvaro.managers.resourcepoints;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.inventory.ItemStack;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;

/**
 * Values items in resource points ({@code resource-points} in config.yml).
 */
public final class ResourcePointManager {
    private ResourcePointManager() {}

    /**
     * The worth of one item of the kind; 0 if it's worth nothing.
     */
    public static double getWorth(ItemStack item) {
        // The key is the material's enum name; with no section, or no key for it, the default
        // worth is used.
        KeyedYamlConfigAccessor worth = KingdomsConfig.ResourcePoints.WORTH.getManager().getSection() == null ? null
                : KingdomsConfig.ResourcePoints.WORTH.getManager().getSection().get(item.getType().name());
        if (worth != null && worth.isSet()) return worth.getDouble();
        return KingdomsConfig.ResourcePoints.DEFAULT_WORTH.getManager().getDouble();
    }

    /**
     * Values the items.
     *
     * @param filter the items it takes; null to take every item. The others are given back, as are items worth
     *               nothing.
     */
    public static ConvertedResourcePoints convertToResourcePoints(Collection<ItemStack> items, @Nullable Predicate<ItemStack> filter) {
        List<ItemStack> original = new ArrayList<>(), converted = new ArrayList<>(), leftOvers = new ArrayList<>();
        double total = 0;
        for (ItemStack item : items) {
            // Null entries, such as empty inventory slots, are dropped and appear in no list.
            if (item == null) continue;
            original.add(item);
            // Items the filter rejects get worth 0, so they are given back.
            double worth = filter == null || filter.test(item) ? getWorth(item) : 0;
            // A negative worth counts as worth nothing too.
            if (worth <= 0) {
                leftOvers.add(item);
                continue;
            }
            converted.add(item);
            // Worth is per item, so a stack of 16 at 2.5 each adds 40.
            total += worth * item.getAmount();
        }
        return new ConvertedResourcePoints(original, converted, leftOvers, total);
    }
}
