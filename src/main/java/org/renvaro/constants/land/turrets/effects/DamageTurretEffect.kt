/*
 * Instant turret effect that lowers a building's durability by a fixed amount on each apply call.
 * It accepts any building and exposes the amount to message placeholders under the key "amount".
 */
package org.renvaro.constants.land.turrets.effects

import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

class DamageTurretEffect(val amount: Double) : InstantTurretEffect {

    companion object {
        @JvmField
        val NS: Namespace = Namespace.kingdoms("DAMAGE")
    }

    override fun getNamespace(): Namespace {
        return NS
    }

    override fun canApply(building: KingdomBuilding<*>): Boolean {
        return true
    }

    override fun apply(building: KingdomBuilding<*>) {
        // The amount is passed on as is. For example, with amount 5.0 each call lowers the
        // building's durability by 5.0.
        building.decreaseDurability(amount)
    }

    override fun toString(): String {
        return this::class.java.simpleName + '(' + amount + ')'
    }

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        provider.raw("amount", amount)
    }
}
