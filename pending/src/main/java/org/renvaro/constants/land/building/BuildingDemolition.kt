package org.renvaro.constants.land.building

/**
 * A construction that can also take its blocks down.
 */
interface BuildingDemolition : Building
