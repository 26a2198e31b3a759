/*
 * Base contract for turret effects: canApply decides whether an effect may act on a building, and
 * apply performs it. Sound and particles are looked up from the turret effects config on every
 * access, under a section named by the effect's namespace option name.
 */
package org.renvaro.constants.land.turrets.effects

import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespaced
import org.renvaro.libs.xseries.XSound
import org.renvaro.libs.xseries.particles.ParticleDisplay
import org.renvaro.locale.provider.CascadingMessageContextProvider

interface TurretEffect : Namespaced, CascadingMessageContextProvider {

    fun canApply(building: KingdomBuilding<*>): Boolean
    fun apply(building: KingdomBuilding<*>)

    val sound: XSound.Record?
        get() {
            // A missing config section, effect section or sound key each returns null instead of
            // failing.
            val section = KingdomsConfig.Turrets.EFFECTS.manager.section.section
                ?: return null
            val node = (section.getSection(namespace.configOptionName) ?: return null)
                .getString("sound")
                ?: return null
            return XSound.parse(node)
        }

    val particles: Collection<ParticleDisplay>
        get() {
            // If any section is absent, an empty list is returned. Otherwise the particles section
            // becomes a single ParticleDisplay, so the collection holds at most one entry.
            val section = KingdomsConfig.Turrets.EFFECTS.manager.section.section
                ?: return emptyList()
            val node = section.getSection(namespace.configOptionName)
                ?.getSection("particles")
                ?: return emptyList()
            return listOf(ParticleDisplay.fromConfig(node.toBukkitConfigurationSection()))
        }

}
