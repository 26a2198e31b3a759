package org.renvaro.locale.compiler.placeholders

/**
 * Color of the relation between the kingdom and the other kingdom.
 */
val RelationColor: (KingdomsPlaceholderTranslationContext) -> Any? = RelationColor@{ context ->
    val kingdom1 = context.kingdom ?: return@RelationColor null
    val kingdom2 = context.otherKingdom ?: return@RelationColor null
    kingdom1.getRelationWith(kingdom2).color
}
