package org.renvaro.locale.compiler.placeholders

import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.utils.MathUtils

/**
 * Distance between the player and the kingdom's nexus, or its home if there is no nexus.
 * In another world the configured expression is evaluated instead.
 */
val DistanceFromCore: (KingdomsPlaceholderTranslationContext) -> Any? = DistanceFromCore@{ context ->
    val kingdomPlayer = context.player ?: return@DistanceFromCore null
    val kingdom = context.kingdom ?: return@DistanceFromCore null
    val player = kingdomPlayer.player ?: return@DistanceFromCore null
    val coreLocation = when {
        // The nexus takes priority over the home; the home is only used when there is no nexus.
        kingdom.nexus != null -> kingdom.nexus!!
        kingdom.home != null -> SimpleLocation.of(kingdom.home!!)
        else -> return@DistanceFromCore null
    }
    val playerLocation = SimpleLocation.of(player.location)
    val distanceSquared = coreLocation.distanceSquaredIgnoreWorld(playerLocation)

    when (coreLocation.world) {
        // The value is the distance in blocks.
        playerLocation.world -> Math.sqrt(distanceSquared.toDouble())
        else -> {
            // Across worlds the distance means little, so the configured expression gets it as
            // "value" and decides what to show.
            val unit = KingdomsConfig.PLACEHOLDERS_DEFAULTS.manager.withProperty("distance-from-core-other-world").string
            MathUtils.eval(unit, kingdom, "value", distanceSquared)
        }
    }
}
