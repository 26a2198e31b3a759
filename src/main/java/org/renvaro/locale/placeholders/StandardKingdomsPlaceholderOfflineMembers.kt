/*
 * Resolves a placeholder to the number of offline members, computed as members.size minus
 * onlineMembers.size. For example, 10 members with 3 online yields 7. It returns null when there
 * is no kingdom.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

class StandardKingdomsPlaceholderOfflineMembers<T, R> : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(context: KingdomsPlaceholderTranslationContext): Any? {
        val kingdom = context.kingdom
        if (kingdom == null) return null
        return kingdom.members.size - kingdom.onlineMembers.size
    }
}
