/*
 * Resolves a placeholder to the context kingdom's maxClaims value, or null when getKingdom returns
 * null.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class MaxClaims17 : Lambda<Any?>(1), Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.getKingdom()?.maxClaims;
    }

}
