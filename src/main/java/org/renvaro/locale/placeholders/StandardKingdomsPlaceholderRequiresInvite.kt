/*
 * Resolves a placeholder to the result of kingdom.requiresInvite(), evaluated on each resolution,
 * or null when the translation context carries no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderRequiresInvite<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        return kingdom.requiresInvite()
    }
}
