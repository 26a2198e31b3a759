/*
 * Pairs a block position with a type and a name; toString prints the runtime subclass name.
 */
package org.renvaro.constants.land.building.info

import org.renvaro.server.location.BlockVector3

open class BuildingFunctionalPoint(val location: BlockVector3, val type: String, val name: String) {
    override fun toString(): String = "${javaClass.simpleName}(location=$location, type='$type', name='$name')"
}
