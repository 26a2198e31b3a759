/*
 * Gives the TAG placeholder's value: the tag of the context's kingdom, or null without a kingdom.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class Tag : Lambda<Any?>(1), Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        return context.getKingdom()?.tag;
    }

}
