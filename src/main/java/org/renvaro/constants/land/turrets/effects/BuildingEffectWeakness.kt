/*
 * A persistent weakness effect that accepts any building and holds a damage reduction expression
 * alongside the duration given to AbstractPersistentBuildingEffect. Its message context adds that
 * expression to the base placeholders.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.compilers.expressions.MathExpression

class BuildingEffectWeakness(
    val damageReduction: MathExpression,
    duration: Duration,
) : AbstractPersistentBuildingEffect(NS, duration) {

    companion object {
        @JvmField
        val NS = Namespace.kingdoms("WEAKNESS")
    }

    override fun getNamespace(): Namespace = NS

    override fun canApply(building: KingdomBuilding<*>): Boolean = true

    override fun apply(building: KingdomBuilding<*>) {
    }

    override fun toString(): String {
        // Both fields print in their own string forms, separated by a pipe, e.g.
        // BuildingEffectWeakness(0.5 | PT8S).
        return "${this::class.java.simpleName}($damageReduction | $duration)"
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // Calling super first keeps the placeholders the persistent base adds before
        // damage_reduction is appended.
        super.addMessageContextEdits(provider)
        // The expression's text is exposed rather than a computed value, since no building or
        // variables are given to it here.
        provider.raw("damage_reduction", damageReduction.toString())
    }
}
