/*
 * A persistent slowness effect that accepts any building and holds a delay expression in ticks
 * alongside the duration given to AbstractPersistentBuildingEffect. Its message context adds that
 * expression to the base placeholders.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.compilers.expressions.MathExpression

class BuildingEffectSlowness(
    val delayedTicks: MathExpression,
    duration: Duration,
) : AbstractPersistentBuildingEffect(NS, duration) {

    companion object {
        @JvmField
        val NS = Namespace.kingdoms("SLOWNESS")
    }

    override fun getNamespace(): Namespace = NS

    override fun canApply(building: KingdomBuilding<*>): Boolean = true

    override fun apply(building: KingdomBuilding<*>) {
    }

    override fun toString(): String {
        // Both fields print in their own string forms, separated by a pipe, e.g.
        // BuildingEffectSlowness(20 | PT3S) for an expression that prints as 20.
        return "${this::class.java.simpleName}($delayedTicks | $duration)"
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // Calling super first keeps the placeholders the persistent base adds before delay is
        // appended.
        super.addMessageContextEdits(provider)
        // The expression's text is exposed, not an evaluated number, since nothing here supplies
        // variables to it.
        provider.raw("delay", delayedTicks.toString())
    }
}
