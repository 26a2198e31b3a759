/*
 * Evaluates the nation functions: "sum" parses the "of" placeholder and adds its value for each
 * member kingdom, while "capital" parses "get" and evaluates it for the capital kingdom. No nation
 * or an unparsable expression yields null.
 */
package org.renvaro.locale.compiler.placeholders
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder

object GetNationValue : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		val nation = context.nation ?: return null
		val fn = context.placeholder
		val isSum = fn.fnIs("sum")

		if (isSum || fn.fnIs("capital")) {
			if (isSum) {
				fn.requireArguments("of")
				val expr = fn.getString("of")
				val of = PlaceholderParser.parsePlaceholder(expr) ?: return null

				var sum = 0
				for (kingdom in nation.kingdoms) {
					val value = of.request(PlaceholderContextBuilder().withContext(kingdom))
					// A non-number from any kingdom aborts the whole sum with an exception;
					// decimals are truncated by toInt.
					val number = value as? Number ?: throw IllegalStateException("Placeholder function given isn't a number: $of -> $value")
					sum += number.toInt()
				}

				return sum
			}

			fn.requireArguments("get")
			val expr = fn.getString("get")
			val of = PlaceholderParser.parsePlaceholder(expr) ?: return null

			return of.request(PlaceholderContextBuilder().withContext(nation.capital))
		}

		fn.unknownFunction()
		return null
	}
}
