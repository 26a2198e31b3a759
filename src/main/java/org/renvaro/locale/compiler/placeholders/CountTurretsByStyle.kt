/*
 * Counts turrets of the style named by the "style" argument across all the kingdom's lands, for
 * the "count" function. Each land's turret map values are flattened into one stream and filtered
 * by style identity. No kingdom yields null; an unregistered style or other function name is
 * reported to the placeholder and yields 0.
 */
package org.renvaro.locale.compiler.placeholders

import java.util.Locale
import java.util.stream.Stream
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.turrets.Turret
import org.renvaro.constants.land.turrets.TurretRegistry
import org.renvaro.constants.land.turrets.TurretStyle

object CountTurretsByStyle : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		val group = context.kingdom ?: return null
		val fn = context.placeholder

		if (fn.fnIs("count")) {
			fn.requireArguments("style")
			val style = TurretRegistry.getStyle(fn.getString("style").lowercase(Locale.ENGLISH))
			if (style == null) {
				fn.invalidArg("style")
				return 0
			}

			return group.lands.stream().flatMap { getTurretStream(it) }
					.filter { matchesTurretStyle(style, it) }.count()
		}

		fn.unknownFunction()
		return 0
	}

	private fun getTurretStream(land: Land): Stream<Turret> {
		return land.turrets.values.stream()
	}

	private fun matchesTurretStyle(style: TurretStyle, turret: Turret): Boolean {
		return turret.style === style
	}
}
