/*
 * Contract for one namespaced data entry of a kingdom item: its version, its creator, its payload
 * tag and the compound holding them.
 */
package org.renvaro.constants.item

import java.util.UUID

import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.namespace.Namespaced
import org.renvaro.nbt.tag.NBTTag
import org.renvaro.nbt.tag.NBTTagCompound

interface KingdomItemData : Namespaced {
    var version: Int
    var createdBy: UUID?

    var data: NBTTag<*>

    fun getNBT(): NBTTagCompound

    companion object {
        @JvmStatic
        fun createEmpty(namespace: Namespace): KingdomItemData {
            // Starts from an empty compound, so getNBT throws until data is assigned.
            val nbt = NBTTagCompound.empty()
            return AbstractKingdomItemData(namespace, nbt)
        }
    }
}
