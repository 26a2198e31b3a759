package org.renvaro.locale.compiler.placeholders

/**
 * Name of the relation between the kingdom and the other kingdom.
 */
val RelationName: (KingdomsPlaceholderTranslationContext) -> Any? = RelationName@{ context ->
    val kingdom = context.kingdom ?: return@RelationName null
    val other = context.otherKingdom ?: return@RelationName null
    kingdom.getRelationWith(other).name
}
