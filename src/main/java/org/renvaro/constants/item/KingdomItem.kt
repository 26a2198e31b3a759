package org.renvaro.constants.item

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.renvaro.constants.namespace.NamespacedMap
import org.renvaro.nbt.tag.NBTTagCompound
import org.renvaro.platform.bukkit.item.ItemNBT

/**
 * An item stack that carries kingdom data in its "Kingdoms" NBT compound: a version, the time it
 * was made, and one [KingdomItemData] per namespace (e.g. the building it places). Edits reach the
 * stack only through [applyChanges].
 */
interface KingdomItem {
    var item: ItemStack
    val itemNBT: NBTTagCompound
    val kingdomsNBT: NBTTagCompound
    val data: NamespacedMap<KingdomItemData>
    var version: Int
    var dateCreated: Long

    fun applyChanges()

    companion object {
        /**
         * Whether the stack (not null, not air) has a "Kingdoms" compound.
         */
        @JvmStatic
        fun isKingdomItem(item: ItemStack?): Boolean {
            // Null and air are turned away before any NBT is read.
            if (item == null || item.type == Material.AIR) return false
            return ItemNBT.getTag(item).getCompound("Kingdoms") != null
        }

        /**
         * The kingdom item of the stack, or null when it is not one.
         */
        @JvmStatic
        fun getKingdomItem(item: ItemStack?): KingdomItem? {
            if (!isKingdomItem(item)) return null
            // item is not null here, since isKingdomItem returns false for null; each call wraps
            // the stack anew.
            return AbstractKingdomItem(item!!, ItemNBT.getTag(item))
        }
    }
}
