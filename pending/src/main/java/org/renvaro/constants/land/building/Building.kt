package org.renvaro.constants.land.building

import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.land.building.info.BuildingSettings
import org.renvaro.constants.namespace.NamespacedMap
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.server.location.BlockLocation3
import org.renvaro.server.location.Direction

/**
 * The placed blocks of a kingdom building: where it is, which way it faces and what it covers.
 */
interface Building {
    fun getOrigin(): BlockLocation3
    fun getFacing(): Direction
    fun getSettings(): BuildingSettings
    fun updateSettings(settings: BuildingSettings)
    fun getMetadata(): NamespacedMap<Any?>
    fun getRegion(): Region

    /**
     * Whether this is a construction that has not finished yet.
     */
    fun isUnderConstruction(): Boolean = this is BuildingConstruction && !this.getState().isFinished

    fun serialize(context: SerializationContext<SectionableDataSetter>) {
        val setter = context.dataProvider
        setter.setString("facing", getFacing().name)
    }

    fun unload() {}
}
