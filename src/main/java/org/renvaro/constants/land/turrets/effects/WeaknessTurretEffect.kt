/*
 * Persistent turret effect under the WEAKNESS namespace. It holds a damage reduction expression
 * next to its duration and accepts any building.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.compilers.expressions.MathExpression

class WeaknessTurretEffect(val damageReduction: MathExpression, duration: Duration) : AbstractPersistentTurretEffect(NS, duration) {

    companion object {
        @JvmField
        val NS: Namespace = Namespace.kingdoms("WEAKNESS")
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
        // Renders the expression and the duration. For example, a ten-second duration gives text
        // ending in "| PT10S)".
        return this::class.java.simpleName + '(' + damageReduction + " | " + duration + ')'
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // Super adds duration and time_remaining first; then damage_reduction carries the
        // expression's text, unevaluated.
        super.addMessageContextEdits(provider)
        provider.raw("damage_reduction", damageReduction.toString())
    }
}
