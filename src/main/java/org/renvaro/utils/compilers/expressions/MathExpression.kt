/*
 * A numeric expression evaluated to a Double through a MathematicalVariableTranslator;
 * nullIfDefault returns null when default, else this expression.
 */
package org.renvaro.utils.compilers.expressions

import org.renvaro.utils.compilers.translators.MathematicalVariableTranslator

interface MathExpression : Expression<MathematicalVariableTranslator, Double> {
    fun eval(translator: MathematicalVariableTranslator): Double
    /** The formula as it was written. */
    val originalString: String?
    override fun nullIfDefault(): MathExpression? = if (isDefault()) null else this
}
