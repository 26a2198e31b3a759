package org.renvaro.locale.compiler.placeholders

// Yields the distance calculator function itself rather than a computed value.
object NewDistanceCalculator : (KingdomsPlaceholderTranslationContext) -> Any? {
	/**
	 * The context is ignored, and callers must invoke the returned object themselves.
	 */
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? = DistanceCalculator
}
