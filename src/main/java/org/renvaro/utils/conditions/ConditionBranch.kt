/*
 * Pairs a condition with the value to use when that condition passes.
 */
package org.renvaro.utils.conditions

import org.renvaro.utils.compilers.expressions.ConditionalExpression

class ConditionBranch<T>(
    val condition: ConditionalExpression,
    val `case`: T,
)
