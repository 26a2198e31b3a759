/*
 * Handles the "info" placeholder function. It parses the placeholder in the "name" argument and
 * requests it with two contexts: the kingdom of the claimed land under the player as the main one,
 * and the player's kingdom as the other. In unclaimed or absent land there is no kingdom, so only
 * the relation name and color are answered, from the wilderness language entries.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.constants.land.Land
import org.renvaro.locale.KingdomsLang
import org.renvaro.utils.string.StringUtils
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder

/**
 * Resolves the placeholder given as "name" against the kingdom owning the land the player stands on.
 * In unclaimed land only the relation name and color are resolved, as wilderness.
 */
val WildernessRelationInfo: (KingdomsPlaceholderTranslationContext) -> Any? = WildernessRelationInfo@{ ctx ->
    val context = ctx.player ?: return@WildernessRelationInfo null
    val placeholder = ctx.placeholder

    if (placeholder.fnIs("info")) {
        placeholder.requireArguments("name")
        val embeddedPlaceholder = PlaceholderParser.parsePlaceholder(placeholder.getString("name")) ?: return@WildernessRelationInfo null
        val player = context.player ?: return@WildernessRelationInfo null
        val land = Land.getLand(player.location)

        // A land object can exist yet be unclaimed, and both cases go to the wilderness branch.
        if (land != null && land.isClaimed) {
            return@WildernessRelationInfo embeddedPlaceholder.request(
                PlaceholderContextBuilder()
                    .withContext(land.kingdom)
                    .other(context.kingdom))
        } else {
            // The identifier name is upper-cased before it is compared with the enum constant
            // names. Any other placeholder yields null in this branch.
            val identifierName = StringUtils.toLatinUpperCase(embeddedPlaceholder.identifier.name)
            return@WildernessRelationInfo when (identifierName) {
                StandardKingdomsPlaceholder.RELATION_NAME.name -> KingdomsLang.RELATIONS_WILDERNESS_NAME.parse(ctx.asMessaegeBuilder())
                StandardKingdomsPlaceholder.RELATION_COLOR.name -> KingdomsLang.RELATIONS_WILDERNESS_COLOR.parse(ctx.asMessaegeBuilder())
                else -> null
            }
        }
    } else {
        placeholder.unknownFunction()
        return@WildernessRelationInfo null
    }
}
