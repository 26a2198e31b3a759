/*
 * Serialization context that also carries the kingdom item and its NBT compound. createFor wraps a
 * different setter and passes both along unchanged.
 */
package org.renvaro.constants.item

import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.data.database.dataprovider.DataSetter
import org.renvaro.nbt.tag.NBTTagCompound

class ItemSerializationContext<T : DataSetter>(
    setter: T,
    val kingdomItem: KingdomItem,
    val NBT: NBTTagCompound
) : SerializationContext<T>(setter) {
    override fun <T2 : DataSetter> createFor(setter: T2): SerializationContext<T2> {
        return ItemSerializationContext(setter, kingdomItem, NBT)
    }
}
