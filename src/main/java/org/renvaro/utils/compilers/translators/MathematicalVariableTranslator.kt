/*
 * Maps a variable name to a Double for math expressions.
 */
package org.renvaro.utils.compilers.translators

fun interface MathematicalVariableTranslator : VariableTranslator<Double>
