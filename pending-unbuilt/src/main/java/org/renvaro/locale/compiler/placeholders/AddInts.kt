/*
 * Adds two numbers as ints, truncating fractions; non-numbers or nulls throw.
 */
package org.renvaro.locale.compiler.placeholders

import java.util.function.BinaryOperator

object AddInts : BinaryOperator<Any> {
	override fun apply(t1: Any?, t2: Any?): Any {
		return Integer.sum((t1 as Number).toInt(), (t2 as Number).toInt())
	}
}
