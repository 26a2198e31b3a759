/*
 * An instant effect that lowers a building's durability by a fixed amount, offered only to
 * buildings that have durability.
 */
package org.renvaro.constants.land.turrets.effects

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

class BuildingEffectDamage(
    val amount: Double,
) : InstantBuildingEffect {

    companion object {
        /**
         * Exposed as a static field for Java callers; getNamespace returns this same instance.
         */
        @JvmField
        val NS = Namespace.kingdoms("DAMAGE")
    }

    override fun getNamespace(): Namespace = NS

    override fun canApply(building: KingdomBuilding<*>): Boolean = building.hasDurability()

    override fun apply(building: KingdomBuilding<*>) {
        building.decreaseDurability(amount)
    }

    override fun toString(): String {
        return "${this::class.java.simpleName}($amount)"
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // The amount placeholder carries the raw double, for example 2.5 for a configured damage
        // of 2.5.
        provider.raw("amount", amount)
    }
}
