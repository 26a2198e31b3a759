/*
 * Resolves a placeholder to the context kingdom's maxLandsModifier value, or null when getKingdom
 * returns null, with no conversion.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class MaxLandsModifier23 : Lambda<Any?>(1), Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.getKingdom()?.maxLandsModifier;
    }

}
