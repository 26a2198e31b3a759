package org.renvaro.locale.placeholders

import org.renvaro.constants.land.Land

/**
 * Adds a land's turret count to a running total.
 */
class AccumulatorFunction private constructor() : (Int, Land) -> Int {
    /**
     * Counts turrets only: a total of 3 and a land with 2 turrets gives 5.
     */
    override fun invoke(total: Int, land: Land): Int = total + land.turrets.size

    companion object {
        /**
         * The single shared instance, since the constructor is private.
         */
        @JvmStatic
        val instance = AccumulatorFunction()
    }
}
