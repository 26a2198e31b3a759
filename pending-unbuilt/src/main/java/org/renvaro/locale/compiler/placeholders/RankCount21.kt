/*
 * Resolves to the size of the context kingdom's ranks, or null rather than zero when getKingdom
 * returns null.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class RankCount21 : Lambda<Any?>(1), Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.getKingdom()?.let { it.ranks.size };
    }

}
