/*
 * Answers the "level" function with the kingdom's level of the upgrade named by "of", looked up in
 * the family chosen by "type": powerup, misc or champion. Any lookup miss, or another type, gives
 * null rather than an error.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.constants.group.upgradable.MiscUpgrade
import org.renvaro.constants.group.upgradable.Powerup
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade
import org.renvaro.constants.namespace.Namespace
import org.renvaro.utils.string.StringUtils

object GetKingdomUpgradeLevel : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		val kingdom = context.kingdom ?: return null
		val fn = context.placeholder
		if (fn.fnIs("level")) {
			fn.requireArguments("type")
			fn.requireArguments("of")

			// The converted "of" string serves all three lookups, including the misc namespace
			// parse.
			val of = StringUtils.configOptionToEnum(fn.getString("of"))
			val type = fn.getString("type")
			var upgrade: StandardKingdomUpgrade? = null

			when (type) {
				"powerup" -> {
					try {
						// valueOf throws IllegalArgumentException for unknown names; the catch
						// leaves upgrade null.
						upgrade = Powerup.valueOf(of)
					} catch (ignored: IllegalArgumentException) {
					}
				}
				"misc" -> try {
					upgrade = MiscUpgrade.getRegistry().getRegistered(Namespace.fromString(of))
				} catch (ignored: IllegalArgumentException) {
				}
				"champion" -> {
					try {
						upgrade = ChampionUpgrade.valueOf(of)
					} catch (ignored: IllegalArgumentException) {
					}
				}
			}

			return if (upgrade != null) kingdom.getUpgradeLevel(upgrade) else null
		}

		fn.unknownFunction()
		return null
	}
}
