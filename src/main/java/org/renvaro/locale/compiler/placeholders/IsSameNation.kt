package org.renvaro.locale.compiler.placeholders

/**
 * Whether the kingdom and the other kingdom share the same nation.
 */
val IsSameNation: (KingdomsPlaceholderTranslationContext) -> Any? = IsSameNation@{ context ->
    val kingdom1 = context.kingdom ?: return@IsSameNation null
    val kingdom2 = context.otherKingdom ?: return@IsSameNation null
    kingdom1.nationId != null && kingdom1.nationId == kingdom2.nationId
}
