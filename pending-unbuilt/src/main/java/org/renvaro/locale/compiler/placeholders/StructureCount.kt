/*
 * Counts the entries of the kingdom's allStructures, or yields null when either the kingdom or
 * that collection is missing.
 */
package org.renvaro.locale.compiler.placeholders

class StructureCount : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.kingdom?.allStructures?.size;
    }
}
