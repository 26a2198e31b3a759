/*
 * Supplies the id of the context's nation as the placeholder value, or null when context.nation is
 * absent or not a Nation.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.constants.group.Nation
import kotlin.jvm.functions.Function1

class NationIdPlaceholderFunction : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val nation = context.nation
        return if (nation is Nation) nation.id else null
    }
}
