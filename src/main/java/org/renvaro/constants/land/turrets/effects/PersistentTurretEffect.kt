/*
 * Contract for turret effects that last a duration measured from a start time. Its default
 * placeholder edits report the duration and the time left.
 */
package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

interface PersistentTurretEffect : TurretEffect {

    fun hasExpired(): Boolean

    val duration: Duration
    val started: Long

    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        provider.raw("duration", duration)
        // A lambda is passed instead of a value, so the remaining time is read from the clock each
        // time the lambda runs.
        provider.raw("time_remaining") { timeRemaining(this) }
    }

    private fun timeRemaining(effect: PersistentTurretEffect) : Any {
        val now = System.currentTimeMillis()
        // started is treated as wall-clock milliseconds. With a 10 s duration started 4000 ms ago,
        // the result is 6000. Started 12000 ms ago, the result is clamped to 0 rather than -2000.
        val elapsed = now - effect.started
        val remaining = effect.duration.toMillis() - elapsed

        return if (remaining <= 0) 0 else remaining
    }


}
