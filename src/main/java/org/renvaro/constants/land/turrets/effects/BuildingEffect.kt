/*
 * Defines turret effects on a kingdom building, each keyed by its namespace; canApply and apply
 * both take the target building. The sound and particles are read from the effects config section
 * on every access, under the namespace's option name.
 */
package org.renvaro.constants.land.turrets.effects

import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespaced
import org.renvaro.libs.xseries.XSound
import org.renvaro.libs.xseries.particles.ParticleDisplay
import org.renvaro.locale.provider.CascadingMessageContextProvider

interface BuildingEffect : Namespaced, CascadingMessageContextProvider {

    fun canApply(building: KingdomBuilding<*>): Boolean
    fun apply(building: KingdomBuilding<*>)

    /**
     * Null when the section, the effect's subsection or the sound key is missing; otherwise the
     * string is parsed by XSound.
     */
    val sound: XSound.Record?
        get() = KingdomsConfig.Turrets.EFFECTS.manager.section.section
            ?.getSection(namespace.configOptionName)
            ?.getString("sound")
            ?.let { XSound.parse(it) }

    /**
     * Yields at most one display, built from the whole particles subsection; any missing section
     * gives an empty list, not null.
     */
    val particles: Collection<ParticleDisplay>
        get() = KingdomsConfig.Turrets.EFFECTS.manager.section
            ?.section
            ?.getSection(namespace.configOptionName)
            ?.getSection("particles")
            ?.let { listOf(ParticleDisplay.fromConfig(it.toBukkitConfigurationSection())) }
            .orEmpty()

}
