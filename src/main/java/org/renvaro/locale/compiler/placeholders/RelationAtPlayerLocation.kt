/*
 * Names the relation of the land's kingdom at the player's location to the player's kingdom;
 * unclaimed or absent land gives "WILDERNESS", no player null.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.constants.land.Land

object RelationAtPlayerLocation : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		val player = context.player ?: return null
		val bukkitPlayer = player.player ?: return null
		val land = Land.getLand(bukkitPlayer.location)

		return if (land != null && land.isClaimed) {
			land.kingdom!!.getRelationWith(player.kingdom).name
		} else "WILDERNESS"
	}
}
