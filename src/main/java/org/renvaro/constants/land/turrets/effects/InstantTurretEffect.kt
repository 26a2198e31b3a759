/*
 * Marker interface that adds no members to TurretEffect; DamageTurretEffect implements it.
 */
package org.renvaro.constants.land.turrets.effects

interface InstantTurretEffect : TurretEffect {
}
