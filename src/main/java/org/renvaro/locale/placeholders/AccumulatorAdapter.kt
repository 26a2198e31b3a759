package org.renvaro.locale.placeholders

import java.util.function.BiFunction
import org.renvaro.constants.land.Land

/**
 * A Kotlin accumulator as the one that [java.util.stream.Stream.reduce] takes.
 */
class AccumulatorAdapter(private val accumulator: (Int, Land) -> Int) : BiFunction<Int, Land, Int> {
    /**
     * Forwards unchanged, so the Kotlin function can be passed where Stream.reduce expects a
     * BiFunction.
     */
    override fun apply(total: Int, land: Land): Int = accumulator(total, land)
}
