/*
 * Maps a variable name to a value, and works as a java.util.function.Function.
 */
package org.renvaro.utils.compilers.translators

import java.util.function.Function

fun interface VariableTranslator<T> : Function<String, T>
