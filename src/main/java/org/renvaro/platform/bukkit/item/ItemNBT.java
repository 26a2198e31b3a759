package org.renvaro.platform.bukkit.item;

import org.bukkit.inventory.ItemStack;
import org.renvaro.nbt.tag.NBTTagCompound;

/**
 * Reads and writes the custom NBT compound of item stacks.
 */
public final class ItemNBT {
    private ItemNBT() {}

    /**
     * A copy of the item's compound, or an empty compound when it has none; edits reach the item only
     * through {@link #setTag(ItemStack, NBTTagCompound)}.
     */
    public static NBTTagCompound getTag(ItemStack item) {
        Object tag = item.getCustomTag();
        // Anything that is not an NBTTagCompound, null included, counts as no tag.
        return tag instanceof NBTTagCompound compound ? compound.copy() : NBTTagCompound.empty();
    }

    /**
     * A copy of the item carrying a copy of the given compound; the original item is left as it was.
     */
    public static ItemStack setTag(ItemStack item, NBTTagCompound tag) {
        ItemStack copy = item.clone();
        // The item is cloned first, so the caller's stack keeps its old tag.
        copy.setCustomTag(tag.copy());
        return copy;
    }
}
