/*
 * Resolves a placeholder to the number of the kingdom's members currently online, the size of
 * onlineMembers, or null if the context has no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderOnlineMembers<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        val onlineMembers = kingdom.onlineMembers
        return onlineMembers.size
    }
}
