package org.renvaro.locale.compiler.placeholders

/**
 * Whether the kingdom and the other kingdom share the same nation.
 */
val IsSameNation: (KingdomsPlaceholderTranslationContext) -> Any? = IsSameNation@{ context ->
    val kingdom = context.kingdom ?: return@IsSameNation null
    val other = context.otherKingdom ?: return@IsSameNation null
    kingdom.nationId != null && kingdom.nationId == other.nationId
}
