package org.renvaro.constants.land.turrets.effects

import java.time.Duration

import org.renvaro.constants.namespace.Namespace

/**
 * A turret effect that lasts for its duration from the moment it is created.
 */
abstract class AbstractPersistentTurretEffect(
    private val ns: Namespace,
    override val duration: Duration,
) : PersistentTurretEffect {

    /**
     * Taken once, when the effect is created; the duration counts from here.
     */
    override val started: Long = System.currentTimeMillis()

    override fun getNamespace(): Namespace = ns

    /**
     * Uses the wall clock, so a zero duration has already expired when first checked.
     */
    override fun hasExpired(): Boolean = System.currentTimeMillis() - started >= duration.toMillis()
}
