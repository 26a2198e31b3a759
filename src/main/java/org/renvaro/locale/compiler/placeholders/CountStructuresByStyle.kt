/*
 * Counts the kingdom's structures whose style matches the one named by the "style" argument of the
 * "count" function; with no kingdom it yields null, and an unknown style or function yields 0.
 */
package org.renvaro.locale.compiler.placeholders

import java.util.Locale
import org.renvaro.constants.land.structures.Structure
import org.renvaro.constants.land.structures.StructureRegistry
import org.renvaro.constants.land.structures.StructureStyle

object CountStructuresByStyle : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		val group = context.kingdom ?: return null
		val fn = context.placeholder

		if (fn.fnIs("count")) {
			fn.requireArguments("style")
			// Lowercased with a fixed English locale, so the lookup does not depend on the default
			// locale.
			val style = StructureRegistry.getStyle(fn.getString("style").lowercase(Locale.ENGLISH))
			if (style == null) {
				fn.invalidArg("style")
				return 0
			}

			return group.allStructures.stream().filter { matchesStructureStyle(style, it) }.count()
		}

		fn.unknownFunction()
		return 0
	}

	private fun matchesStructureStyle(style: StructureStyle, structure: Structure): Boolean {
		return structure.style === style
	}
}
