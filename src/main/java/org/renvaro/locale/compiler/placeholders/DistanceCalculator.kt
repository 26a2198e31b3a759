/*
 * Passes the kingdom's nexus chunk, or its home chunk when there is no nexus, with its land
 * locations to LocationUtils.averageDistanceBetween; with no kingdom or neither point it yields
 * null.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.utils.LocationUtils

object DistanceCalculator : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		val kingdom = context.kingdom ?: return null

		return kingdom.run {
			val location = if (nexus != null) nexus?.toSimpleChunkLocation() else if (home != null) SimpleChunkLocation.of(home!!) else null
			if (location != null) {
				LocationUtils.averageDistanceBetween(location, landLocations)
			} else null
		}
	}
}
