/*
 * Reports whether the Masswar singleton is running, ignoring the placeholder context and any
 * kingdom.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.managers.Masswar

object IsMasswarRunning : (KingdomsPlaceholderTranslationContext) -> Any? {
	override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
		return Masswar.getInstance().isRunning
	}
}
