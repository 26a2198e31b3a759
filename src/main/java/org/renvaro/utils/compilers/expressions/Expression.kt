package org.renvaro.utils.compilers.expressions

/**
 * A compiled expression that is evaluated with a translator [T] for its variables and gives an [R].
 * The default expression stands for a value that was not configured.
 */
interface Expression<T, R> {
    /**
     * Whether this is the value used when nothing was configured.
     */
    fun isDefault(): Boolean

    /**
     * This expression, or null when it is the default.
     */
    fun nullIfDefault(): Expression<T, R>?
}
