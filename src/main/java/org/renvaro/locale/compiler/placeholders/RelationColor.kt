package org.renvaro.locale.compiler.placeholders

/**
 * Color of the relation between the kingdom and the other kingdom.
 */
val RelationColor: (KingdomsPlaceholderTranslationContext) -> Any? = RelationColor@{ context ->
    val kingdom = context.kingdom ?: return@RelationColor null
    val other = context.otherKingdom ?: return@RelationColor null
    kingdom.getRelationWith(other).color
}
