package org.renvaro.constants.land.structures

import org.renvaro.constants.land.abstraction.KingdomBuildingRegistry
import org.renvaro.constants.land.structures.type.StructureTypeExtractor
import org.renvaro.constants.land.structures.type.StructureTypeRegulator
import org.renvaro.constants.land.structures.type.StructureTypeSiegeCannon
import org.renvaro.constants.land.structures.type.nexus.StructureTypeNationNexus
import org.renvaro.constants.land.structures.type.nexus.StructureTypeNexus
import org.renvaro.utils.config.ConfigSection

/**
 * The structure types and the structure styles, read from the structure files. An object, so that Kotlin code
 * names its members on the class (`StructureRegistry.getStyle(name)`) and Java code through [get].
 */
object StructureRegistry : KingdomBuildingRegistry<StructureStyle, StructureType>() {
    /**
     * These names are the values a structure file's "type" can take.
     */
    init {
        registerType(StructureTypeRegulator("regulator"))
        registerType(StructureTypeExtractor("extractor"))
        registerType(StructureTypeSiegeCannon("siege-cannon"))
        registerType(StructureTypeNexus("nexus"))
        registerType(StructureTypeNationNexus("national-nexus"))
    }

    /**
     * Gives Java code a static get() that returns the single instance.
     */
    @JvmStatic
    fun get(): StructureRegistry = this

    /**
     * The same five names as the registered types, one style per type.
     */
    override fun getDefaultStyles(): Array<String> = arrayOf("nexus", "national-nexus", "siege-cannon", "extractor", "regulator")

    override fun createStyle(name: String, type: StructureType, config: ConfigSection): StructureStyle {
        return StructureStyle(name, type, config)
    }
}
