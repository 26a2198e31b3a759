/*
 * Edits the "Kingdoms" compound inside an item stack's NBT: its version, its creation time and one
 * data entry per namespace under "Data". Callers change the map or its entries, then call
 * applyChanges to write everything back onto the stack.
 */
package org.renvaro.constants.item

import org.bukkit.inventory.ItemStack
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.namespace.NamespacedMap
import org.renvaro.nbt.tag.NBTTag
import org.renvaro.nbt.tag.NBTTagCompound
import org.renvaro.nbt.tag.NBTTagInt
import org.renvaro.nbt.tag.NBTTagLong
import org.renvaro.platform.bukkit.item.ItemNBT

internal class AbstractKingdomItem(
    override var item: ItemStack,
    override val itemNBT: NBTTagCompound
) : KingdomItem {
    override val kingdomsNBT: NBTTagCompound
    private val namespacedMap: NamespacedMap<KingdomItemData>
    private val versionRef: NBTTagCompound.PropertyRef<Int>
    private val dateCreatedRef: NBTTagCompound.PropertyRef<Long>
    override val data: NamespacedMap<KingdomItemData>

    init {
        data = NamespacedMap()
        // data and namespacedMap refer to the same map instance.
        namespacedMap = data
        // The item NBT must already contain a "Kingdoms" compound, or the !! throws during
        // construction.
        kingdomsNBT = itemNBT.getCompound("Kingdoms")!!
        versionRef = kingdomsNBT.createReference("Version", NBTTagInt.of(2), true)
        dateCreatedRef = kingdomsNBT.createReference("DateCreated", NBTTagLong.of(System.currentTimeMillis()), true)

        val dataTag = kingdomsNBT.getCompound("Data")
        if (dataTag != null) {
            dataTag.value().forEach { (name: String, tag: NBTTag<*>) ->
                val namespace = Namespace.fromString(name)
                // Each key is parsed as a namespace and each value is cast to a compound, so a
                // non-compound entry under "Data" throws ClassCastException.
                namespacedMap[namespace] = AbstractKingdomItemData(namespace, tag as NBTTagCompound)
            }
        }
    }

    override var version: Int
        get() {
            return versionRef.get()
        }
        set(version) {
            versionRef.set(version)
        }

    override var dateCreated: Long
        get() {
            return dateCreatedRef.get()
        }
        set(dateCreated) {
            dateCreatedRef.set(dateCreated)
        }

    override fun applyChanges() {
        val dataNbt = NBTTagCompound.empty()
        // "Data" is rebuilt from scratch, so entries removed from the map disappear from the NBT.
        // Any entry whose payload was never set makes getNBT throw.
        namespacedMap.forEach { (namespace: Namespace, data: KingdomItemData) -> dataNbt[namespace.asNormalizedString()] = data.getNBT() }
        this.kingdomsNBT["Data"] = dataNbt
        // item is reassigned to the stack returned by ItemNBT.setTag.
        item = ItemNBT.setTag(item, itemNBT)
    }
}
