package org.renvaro.constants.land.turrets

import org.renvaro.constants.land.abstraction.KingdomBuildingRegistry
import org.renvaro.constants.land.turrets.types.TurretTypeInferno
import org.renvaro.constants.land.turrets.types.TurretTypeMine
import org.renvaro.constants.land.turrets.types.TurretTypeRanged
import org.renvaro.utils.config.ConfigSection

/**
 * The turret types and the turret styles, read from the turret files. An object, so that Kotlin code names its
 * members on the class (`TurretRegistry.getStyle(name)`) and Java code through [get].
 */
object TurretRegistry : KingdomBuildingRegistry<TurretStyle, TurretType>() {
    /**
     * Types are registered when the object is first used, before any style file that names them
     * can be read.
     */
    init {
        registerType(TurretTypeRanged("ranged"))
        registerType(TurretTypeInferno("inferno"))
        registerType(TurretTypeMine("mine"))
    }

    /**
     * Lets Java write TurretRegistry.get() instead of going through the INSTANCE field.
     */
    @JvmStatic
    fun get(): TurretRegistry = this

    /**
     * The style names that are always available by default; each one is a turret file.
     */
    override fun getDefaultStyles(): Array<String> = arrayOf("arrow", "mine")

    /**
     * Every type shares the one TurretStyle class; how a type behaves is decided by the type, not
     * the style.
     */
    override fun createStyle(name: String, type: TurretType, config: ConfigSection): TurretStyle {
        return TurretStyle(name, type, config)
    }
}
