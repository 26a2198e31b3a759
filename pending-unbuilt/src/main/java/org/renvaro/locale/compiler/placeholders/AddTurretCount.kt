/*
 * Adds the second argument's turret count to the first, truncated to an int.
 */
package org.renvaro.locale.compiler.placeholders

import java.util.function.BiFunction
import org.renvaro.constants.land.Land

object AddTurretCount : BiFunction<Any, Any, Any> {
	override fun apply(t1: Any?, t2: Any?): Any {
		return (t1 as Number).toInt() + (t2 as Land).getTurrets().size
	}
}
