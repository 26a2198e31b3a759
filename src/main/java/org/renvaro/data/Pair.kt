package org.renvaro.data

/**
 * Two values held together. Kotlin code can destructure it (`val (key, value) = pair`) and refer to its
 * parts (`Pair<String, *>::key`).
 */
data class Pair<K, V>(val key: K, val value: V) {
    /**
     * Replaces the data class's generated text. For example, Pair.of("a", 1) prints as Pair{a, 1}.
     */
    override fun toString(): String = "Pair{$key, $value}"

    companion object {
        /**
         * Lets Java callers write Pair.of(key, value).
         */
        @JvmStatic
        fun <K, V> of(key: K, value: V): Pair<K, V> = Pair(key, value)
    }
}
