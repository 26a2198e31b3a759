/*
 * Persistent turret effect under the PARALYSIS namespace that accepts any building. Its duration
 * reaches the shared persistent base through the secondary constructor, paired with the namespace.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace

class ParalysisTurretEffect : AbstractPersistentTurretEffect {

    companion object {
        @JvmField
        val NS: Namespace = Namespace.kingdoms("PARALYSIS")
    }

    /**
     * This is the only constructor. It pairs the fixed NS with the duration the caller supplies.
     */
    constructor(duration: Duration) : super(NS, duration) {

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
