/*
 * Maps a variable name to a value of any type for conditional expressions.
 */
package org.renvaro.utils.compilers.translators

fun interface ConditionalVariableTranslator : VariableTranslator<Any>
