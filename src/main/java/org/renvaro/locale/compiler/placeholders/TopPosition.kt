/*
 * Asks the global data center's kingdom manager for this kingdom's top position, or yields null
 * when there is no kingdom.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.data.centers.KingdomsDataCenter

class TopPosition : (KingdomsPlaceholderTranslationContext) -> Any? {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        // The return inside run exits invoke directly with the position.
        return context.kingdom?.run { return KingdomsDataCenter.get().kingdomManager.getTopPosition(this); };
    }
}
