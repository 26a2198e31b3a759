/*
 * Base for a building placed at a fixed origin and facing a cardinal direction, with its own
 * metadata map and settings that come either from the constructor or later from updateSettings.
 * Equality and hashing use only the origin, so two buildings at the same origin are equal whatever
 * their facing or subclass.
 */
package org.renvaro.constants.land.building.base

import org.renvaro.constants.land.building.Building
import org.renvaro.constants.land.building.info.BuildingSettings
import org.renvaro.constants.namespace.NamespacedMap
import org.renvaro.server.location.BlockLocation3
import org.renvaro.server.location.Direction

abstract class AbstractBuilding(
    @JvmField val origin: BlockLocation3,
    @JvmField val facing: Direction,
    settings: BuildingSettings? = null,
) : Building {
    private val metadata = NamespacedMap<Any?>()
    internal lateinit var settings: BuildingSettings

    final override fun getOrigin(): BlockLocation3 = origin

    final override fun getFacing(): Direction = facing

    /**
     * Throws until settings have been set, either by the constructor argument or by
     * updateSettings.
     */
    final override fun getSettings(): BuildingSettings {
        if (!this::settings.isInitialized)
            throw IllegalAccessException("Cannot access settings when not prepared: $this")
        return settings
    }

    final override fun updateSettings(settings: BuildingSettings) {
        this.settings = settings
    }

    override fun getMetadata(): NamespacedMap<Any?> = metadata

    init {
        if (settings != null) this.settings = settings
        require(facing.type === Direction.Type.CARDINAL) { "Building facing can only be a cardinal direction: $facing" }
    }

    override fun toString(): String {
        return "${this.javaClass}(origin=$origin, facing=$facing)"
    }

    override fun hashCode(): Int {
        return origin.hashCode()
    }

    /**
     * Any Building with the same origin is equal, which matches the origin-only hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is Building && other.getOrigin() == getOrigin()
    }
}
