package org.renvaro.locale.compiler.placeholders

/**
 * Translated display name of the relation between the kingdom and the other kingdom.
 */
val RelationDisplayName: (KingdomsPlaceholderTranslationContext) -> Any? = RelationDisplayName@{ context ->
    val kingdom1 = context.kingdom ?: return@RelationDisplayName null
    val kingdom2 = context.otherKingdom ?: return@RelationDisplayName null
    kingdom1.getRelationWith(kingdom2).getName().buildPlain(context.asMessaegeBuilder())
}
