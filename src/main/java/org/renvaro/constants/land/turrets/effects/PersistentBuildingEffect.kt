/*
 * Extends building effects with a start time in epoch milliseconds and a duration, and supplies
 * the duration and time_remaining placeholders that subclasses build on.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

interface PersistentBuildingEffect : BuildingEffect {

    fun hasExpired(): Boolean
    val duration: Duration
    val started: Long

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        provider.raw("duration", duration)
        // Passed as a lambda, so the value comes from the clock whenever the provider calls it:
        // started 1000, duration 5 s and now 4000 give 2000 ms.
        provider.raw("time_remaining") {
            val now = System.currentTimeMillis()
            // The label is needed because this local val shadows the property of the same name.
            val started = this@PersistentBuildingEffect.started
            val ended = started + this@PersistentBuildingEffect.duration.toMillis()
            val remainingMillis = ended - now
            // Once the end has passed the result is clamped to 0 instead of going negative.
            if (remainingMillis <= 0) 0 else remainingMillis
        }
    }

}
