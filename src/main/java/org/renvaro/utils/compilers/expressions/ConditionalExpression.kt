/*
 * A Boolean expression evaluated against a ConditionalVariableTranslator; nullIfDefault returns
 * null for a default expression, else itself.
 */
package org.renvaro.utils.compilers.expressions

import org.renvaro.utils.compilers.translators.ConditionalVariableTranslator

interface ConditionalExpression : Expression<ConditionalVariableTranslator, Boolean> {
    fun eval(translator: ConditionalVariableTranslator): Boolean
    override fun nullIfDefault(): ConditionalExpression? = if (isDefault()) null else this
}
