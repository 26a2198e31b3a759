package org.renvaro.utils.internal.arrays

/**
 * Array helpers that take Kotlin types.
 */
object KotlinArrayExtensions {
    /**
     * Every number of the range in order, e.g. 0..3 gives [0, 1, 2, 3].
     */
    @JvmStatic
    fun toIntArray(range: IntRange): IntArray = range.toList().toIntArray()
}
