/*
 * Resolves a placeholder to the tag that CommandTag.getTag builds for the context nation, or null
 * when the translation context has no nation.
 */
package org.renvaro.locale.placeholders

import org.renvaro.locale.compiler.placeholders.KingdomsPlaceholderTranslationContext

import java.util.function.Function

import org.renvaro.commands.general.text.CommandTag

class StandardKingdomsPlaceholderNationTag : Function<KingdomsPlaceholderTranslationContext, Any?> {
    override fun apply(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val nation = ctx.nation
        return if (nation != null) CommandTag.getTag(nation) else null
    }
}
