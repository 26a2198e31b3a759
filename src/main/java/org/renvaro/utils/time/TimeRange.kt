/*
 * Pairs two times, destructurable as (from, to).
 */
package org.renvaro.utils.time

import java.time.LocalTime

class TimeRange(
    var from: LocalTime,
    val to: LocalTime,
) {
    /**
     * Returns the current from, which can be reassigned.
     */
    operator fun component1(): LocalTime = from

    operator fun component2(): LocalTime = to
}
