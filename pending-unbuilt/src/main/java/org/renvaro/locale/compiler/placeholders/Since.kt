/*
 * Yields the kingdom's getSince value, or null when there is no kingdom; the local kingdom shadows
 * the context parameter.
 */
package org.renvaro.locale.compiler.placeholders

class Since : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val context = context.kingdom;
        return context?.getSince();
    }
}
