/*
 * Handles the "info" placeholder function. It parses the placeholder named in the "name" argument
 * and requests it with two contexts: the kingdom of the nation zone under the player as the main
 * one, and the player's own kingdom as the other. A missing player, parse result, Bukkit player or
 * zone gives null.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.constants.land.Land
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder

/**
 * Resolves the placeholder given as "name" against the kingdom of the nation zone the player stands in.
 */
val LandOwnerInfo: (KingdomsPlaceholderTranslationContext) -> Any? = LandOwnerInfo@{ ctx ->
    val player = ctx.player ?: return@LandOwnerInfo null
    val placeholder = ctx.placeholder
    if (placeholder.fnIs("info")) {
        placeholder.requireArguments("name")
        val embeddedPlaceholder = PlaceholderParser.parsePlaceholder(placeholder.getString("name")) ?: return@LandOwnerInfo null
        val bukkitPlayer = player.player ?: return@LandOwnerInfo null
        val zone = Land.getNationZone(SimpleChunkLocation.of(bukkitPlayer.location)) ?: return@LandOwnerInfo null
        return@LandOwnerInfo embeddedPlaceholder.request(
            PlaceholderContextBuilder()
                .withContext(zone.kingdom)
                .other(player.kingdom))
    } else {
        // Any other function name is reported as unknown and yields null.
        placeholder.unknownFunction()
        return@LandOwnerInfo null
    }
}
