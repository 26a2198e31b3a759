package org.renvaro.locale.compiler.placeholders

/**
 * Translated display name of the relation between the kingdom and the other kingdom.
 */
val RelationDisplayName: (KingdomsPlaceholderTranslationContext) -> Any? = RelationDisplayName@{ context ->
    val kingdom = context.kingdom ?: return@RelationDisplayName null
    val other = context.otherKingdom ?: return@RelationDisplayName null
    kingdom.getRelationWith(other).getName().buildPlain(context.asMessaegeBuilder())
}
