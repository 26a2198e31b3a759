// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): item helpers, with only the
// members that the plug-in calls.
package org.renvaro.libs.xseries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class XItemStack {
    private XItemStack() {}

    /** Whether the stack holds nothing: null, air or no items. */
    public static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    /**
     * Puts each item into the first empty slot of the inventory that the filter accepts and returns the items that
     * found none. This stand-in keeps no stack sizes, so items are never merged and {@code split} changes nothing.
     */
    public static List<ItemStack> addItems(Inventory inventory, boolean split, ItemStack... items) {
        return addItems(inventory, split, slot -> true, items);
    }

    public static List<ItemStack> addItems(Inventory inventory, boolean split, Predicate<Integer> slotFilter, ItemStack... items) {
        List<ItemStack> left = new ArrayList<>();
        for (ItemStack item : items) {
            int free = -1;
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                if (inventory.getItem(slot) == null && slotFilter.test(slot)) {
                    free = slot;
                    break;
                }
            }
            if (free == -1) left.add(item);
            else inventory.setItem(free, item);
        }
        return left;
    }

    /** {@link #giveOrDrop(org.bukkit.entity.Player, boolean, ItemStack...)} without splitting. */
    public static void giveOrDrop(org.bukkit.entity.Player player, ItemStack... items) {
        giveOrDrop(player, false, items);
    }

    /**
     * Puts the items into the player's storage slots (0 to 35) and drops at the player's feet those that don't fit.
     */
    public static void giveOrDrop(org.bukkit.entity.Player player, boolean split, ItemStack... items) {
        for (ItemStack left : addItems(player.getInventory(), split, slot -> slot < 36, items)) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    /** The items with similar ones merged into one stack each (amounts added up), in first-seen order. */
    public static List<ItemStack> stack(List<ItemStack> items) {
        List<ItemStack> stacked = new ArrayList<>();
        outer:
        for (ItemStack item : items) {
            if (item == null) continue;
            for (ItemStack existing : stacked) {
                if (existing.isSimilar(item)) {
                    existing.setAmount(existing.getAmount() + item.getAmount());
                    continue outer;
                }
            }
            stacked.add(item.clone());
        }
        return stacked;
    }
}
