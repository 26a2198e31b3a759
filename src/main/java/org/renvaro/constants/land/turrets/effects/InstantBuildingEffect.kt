/*
 * Marks building effects that act once; it adds no members to BuildingEffect.
 */
package org.renvaro.constants.land.turrets.effects

interface InstantBuildingEffect : BuildingEffect
