// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): item stack helpers, with only the
// members that the plug-in calls.
package org.renvaro.libs.xseries;

import org.bukkit.inventory.ItemStack;

public final class XItemStack {
    private XItemStack() {}

    /** Whether the stack holds nothing: null, air or no items. */
    public static boolean isEmpty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
