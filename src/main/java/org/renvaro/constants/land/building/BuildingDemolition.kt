package org.renvaro.constants.land.building

/**
 * A construction that takes a building's blocks down (its type is DEMOLISHING).
 */
interface BuildingDemolition
