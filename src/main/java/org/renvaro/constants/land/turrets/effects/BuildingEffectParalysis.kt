/*
 * A persistent effect under the PARALYSIS namespace that accepts any building; its duration and NS
 * are handed to AbstractPersistentBuildingEffect.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace

class BuildingEffectParalysis(
    duration: Duration,
) : AbstractPersistentBuildingEffect(NS, duration) {

    companion object {
        @JvmField
        val NS = Namespace.kingdoms("PARALYSIS")
    }

    override fun getNamespace(): Namespace = NS

    override fun canApply(building: KingdomBuilding<*>): Boolean = true

    override fun apply(building: KingdomBuilding<*>) {
    }

    override fun toString(): String {
        // The inherited duration prints in ISO-8601 form, so a five second paralysis shows as
        // BuildingEffectParalysis(PT5S).
        return "${this::class.java.simpleName}($duration)"
    }

}
