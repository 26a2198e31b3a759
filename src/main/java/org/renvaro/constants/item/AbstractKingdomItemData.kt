/*
 * Wraps one namespace's NBT compound within a kingdom item. Version and creator go through
 * property references on the "Version" and "CreatedBy" keys. The payload is held in a field and is
 * written to "Data" only when getNBT runs.
 */
package org.renvaro.constants.item

import java.util.UUID

import org.renvaro.constants.namespace.Namespace
import org.renvaro.nbt.tag.NBTTag
import org.renvaro.nbt.tag.NBTTagCompound
import org.renvaro.nbt.tag.NBTTagInt
import org.renvaro.nbt.tag.NBTTagString

internal class AbstractKingdomItemData(
    private val namespace: Namespace,
    private val nbtTag: NBTTagCompound
) : KingdomItemData {
    private val versionRef: NBTTagCompound.PropertyRef<Int>
    private val createdByRef: NBTTagCompound.PropertyRef<String?>
    /**
     * Stays unset when the compound has no "Data" key until the setter runs, and reading data
     * before then throws.
     */
    private lateinit var tagData: NBTTag<*>

    init {
        versionRef = nbtTag.createReference("Version", NBTTagInt.of(1), true)
        createdByRef = nbtTag.createReference("CreatedBy", NBTTagString.of(""), false)
        nbtTag.value()["Data"]?.let {
            tagData = it
        }
    }

    override var version: Int
        get() {
            return versionRef.get()
        }
        set(version) {
            versionRef.set(version)
        }

    override var createdBy: UUID?
        get() {
            return if (createdByRef.isSet) UUID.fromString(createdByRef.get()) else null
        }
        set(createdBy) {
            createdByRef.set(createdBy?.toString())
        }

    override var data: NBTTag<*>
        get() {
            return tagData
        }
        set(data) {
            tagData = data
        }

    override fun getNBT(): NBTTagCompound {
        // Refuses to return an entry whose payload was never set, naming its namespace in the
        // IllegalStateException.
        check(::tagData.isInitialized) { "No data is set for kingdom item: $namespace" }
        nbtTag["Data"] = tagData
        return nbtTag
    }

    override fun getNamespace(): Namespace {
        return namespace
    }
}
