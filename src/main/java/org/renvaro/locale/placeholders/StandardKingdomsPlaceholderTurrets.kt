/*
 * Resolves a placeholder by folding the kingdom's lands into one value with Stream.reduce, seeded
 * with 0, or null when the context has no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function
import java.util.stream.Stream
import org.renvaro.constants.land.Land

class StandardKingdomsPlaceholderTurrets<T, R> :
    Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        val land: Stream<Land> = kingdom.lands.stream()
        val initial = 0
        // Because the identity is 0, an empty lands collection returns 0 unchanged; the combiner
        // merges partial results only when the stream runs in parallel.
        val accumulator = AccumulatorFunction.instance
        // Reduce the kingdom's lands to a single integer total
        return land.reduce(initial,
            AccumulatorAdapter(accumulator),
            Combiner.INSTANCE)
    }
}
