/*
 * Holds one block's match result together with the mapping it was checked against.
 */
package org.renvaro.constants.land.building.schema

class EvaluatedBuildingMapping(private val matches: Boolean, val mapping: BuildingMapping) {
    fun matches() = matches
}
