package org.renvaro.locale.compiler.placeholders

/**
 * Name of the relation between the kingdom and the other kingdom.
 */
val RelationName: (KingdomsPlaceholderTranslationContext) -> Any? = RelationName@{ context ->
    val kingdom1 = context.kingdom ?: return@RelationName null
    val kingdom2 = context.otherKingdom ?: return@RelationName null
    kingdom1.getRelationWith(kingdom2).name
}
