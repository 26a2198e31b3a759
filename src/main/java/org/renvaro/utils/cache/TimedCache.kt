/*
 * Reuses one supplier result until the interval has passed since the last fetch, then fetches
 * again on the next get call and records that time.
 */
package org.renvaro.utils.cache

import java.time.Duration
import java.util.function.Supplier

/**
 * A cached supplier that refreshes its value once the given interval has passed.
 */
open class TimedCache<T>(supplier: Supplier<T>, private val interval: Duration) : CachedSupplier<T>(supplier) {
    init {
        require(interval.seconds > 5) { "Any cache time under 5 seconds is not likely to help with performance: ${interval.toMillis()}ms" }
    }

    private var lastFetchTime = System.currentTimeMillis()

    override fun get(): T {
        val now = System.currentTimeMillis()
        val elapsed = now - lastFetchTime

        // Refetches on an empty cache or on expiry: with a 10s interval, 10001ms elapsed gives a
        // negative remainder, but 10000ms does not.
        if (cached == null || interval.minusMillis(elapsed).isNegative) {
            cached = supplier.get()
            lastFetchTime = now
        }

        return cached!!
    }
}
