/*
 * Persistent turret effect under the SLOWNESS namespace. Next to its duration it carries a math
 * expression for a tick delay, and it accepts any building.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.compilers.expressions.MathExpression

class SlownessTurretEffect(val delayedTicks: MathExpression, duration: Duration)
    : AbstractPersistentTurretEffect(NS, duration) {

    companion object {
        @JvmField
        val NS: Namespace = Namespace.kingdoms("SLOWNESS")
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
        // Renders the expression and the duration side by side. With a ten-second duration, for
        // example, the text ends in "| PT10S)".
        return this::class.java.simpleName + '(' + delayedTicks + " | " + duration + ')'
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // Calling super first keeps the duration and time_remaining placeholders; dropping this
        // call would lose both.
        super.addMessageContextEdits(provider)
        // The expression is passed as its text and is not evaluated here.
        provider.raw("delay", delayedTicks.toString())
    }
}
