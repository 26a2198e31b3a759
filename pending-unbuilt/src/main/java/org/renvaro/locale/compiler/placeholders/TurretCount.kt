/*
 * Reduces the kingdom's lands from 0, with AddTurretCount as the accumulator and AddInts as the
 * combiner, or yields null when there is no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

class TurretCount : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.kingdom?.run { lands.stream().reduce(0, AddTurretCount, AddInts); };
    }

}
