/*
 * Deserialization context that also carries the kingdom item and its NBT compound. createFor wraps
 * a different getter and passes both along unchanged.
 */
package org.renvaro.constants.item

import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.data.database.dataprovider.DataGetter
import org.renvaro.nbt.tag.NBTTagCompound

class ItemDeserializationContext<T : DataGetter>(
    getter: T,
    val kingdomItem: KingdomItem,
    val NBT: NBTTagCompound
) : DeserializationContext<T>(getter) {
    override fun <T2 : DataGetter> createFor(getter: T2): DeserializationContext<T2> {
        return ItemDeserializationContext(getter, kingdomItem, NBT)
    }
}
