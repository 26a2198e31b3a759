package org.renvaro.locale.placeholders

import java.util.function.BinaryOperator

/**
 * Adds two partial totals of a reduction.
 */
enum class Combiner : BinaryOperator<Int> {
    INSTANCE;

    /**
     * Partial totals 5 and 2 give 7. Int addition wraps around on overflow.
     */
    override fun apply(first: Int, second: Int): Int = first + second
}
