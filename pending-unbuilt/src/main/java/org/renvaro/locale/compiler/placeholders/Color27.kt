/*
 * Resolves the context kingdom's color to lowercase six-digit hex text, or null when the kingdom
 * or its color is missing.
 */
package org.renvaro.locale.compiler.placeholders

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class Color27 : Lambda<Any?>(1), Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(context: KingdomsPlaceholderTranslationContext): Any? {
        val k = context.getKingdom();
        val color = k?.getColor();
        // Past this check, an RGB int of 0xFF0000FF formats as 0000ff, zero-padded to six digits.
        if (color == null) return null;
        // six hex digits of the RGB value, alpha dropped
        return String.format("%06x", Integer.valueOf(Integer.valueOf(color.getRGB()).intValue() and 0xffffff));
    }

}
