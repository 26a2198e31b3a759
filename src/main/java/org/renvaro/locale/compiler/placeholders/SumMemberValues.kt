/*
 * For the "sum" function, compiles the "of" math expression and adds its value evaluated against
 * each player member of the kingdom, returning a Double; no kingdom or another function yields
 * null.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.utils.MathUtils
import org.renvaro.utils.compilers.MathCompiler
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder

object SumMemberValues : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		val group = context.kingdom ?: return null
		val fn = context.placeholder

		if (fn.fnIs("sum")) {
			fn.requireArguments("of")
			val expression = fn.getString("of")

			var sum = 0.0
			// Compiled outside the loop so every member reuses it.
			val compiled = MathCompiler.compile(expression)
			val builder = PlaceholderContextBuilder()

			for (member in group.playerMembers) {
				val added = MathUtils.eval(compiled, builder.withContext(member))
				sum += added
			}

			return sum
		}

		fn.unknownFunction()
		return null
	}
}
