/*
 * Placeholder value: how many land locations the context's kingdom has, or null when the context
 * has no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class LandLocationCount : Lambda<Any?>(1), Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.getKingdom()?.let { it.landLocations.size };
    }

}
