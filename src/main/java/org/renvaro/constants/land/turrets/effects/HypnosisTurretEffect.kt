/*
 * Persistent turret effect under the HYPNOSIS namespace that accepts any building. Its lifetime
 * comes from the duration it hands to the shared persistent base class.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace

/**
 * The same NS is passed to the base class and returned by getNamespace, so the two always agree.
 */
class HypnosisTurretEffect(duration: Duration) : AbstractPersistentTurretEffect(NS, duration) {

    companion object {
        @JvmField
        val NS: Namespace = Namespace.kingdoms("HYPNOSIS")
    }

    override fun getNamespace(): Namespace {
        return NS
    }

    override fun canApply(building: KingdomBuilding<*>): Boolean {
        return true
    }

    override fun apply(building: KingdomBuilding<*>) {

    }

    override fun toString(): String {
        return this::class.java.simpleName + '(' + duration + ')'
    }

}
