/*
 * For the at function, finds the kingdom at a positive position and evaluates the of placeholder
 * with that kingdom as the target; any other function is logged and gives null.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.data.centers.KingdomsDataCenter
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder

object GetKingdomAtPosition : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		val fn = context.placeholder

		if (fn.fnIs("at")) {
			fn.requireArguments("pos", "of")
			val position = fn.getNumber("pos")
			val expr = fn.getString("of")

			// Zero or negative values, e.g. pos=0, are logged as invalid.
			if (position <= 0) {
				fn.invalidArg("pos")
				return null
			}

			val of = PlaceholderParser.parsePlaceholder(expr) ?: return null
			val kingdom = KingdomsDataCenter.get().kingdomManager.getKingdomAtPosition(position)

			// A position without a kingdom gives the not-found message with the position filled
			// in.
			return if (kingdom == null) KingdomsLang.PLACEHOLDERS_TOP_NOT_FOUND.parse("position", position) else of.request(PlaceholderContextBuilder().withContext(kingdom))
		}

		fn.unknownFunction()
		return null
	}
}
