package org.renvaro.managers.buildings.structures;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;

/**
 * What a {@link Regulator} does for its land.
 */
public final class RegulatorManager {
    private RegulatorManager() {}

    /**
     * Fills the turret up to its style's "max-ammo" for the kingdom's resource points ("ammo-cost"
     * per ammo), as much as the kingdom can pay, when the regulator has
     * {@link Regulator.Rule#AUTO_FILL_TURRETS}.
     *
     * @return the ammo added.
     */
    public static int refillTurret(RangedTurret turret, Kingdom kingdom, Regulator regulator) {
        // Land of no kingdom, or a regulator without the rule, adds nothing and returns 0. The
        // null player marks the fill as automatic.
        if (kingdom == null || !regulator.hasRule(Regulator.Rule.AUTO_FILL_TURRETS)) return 0;
        return turret.fillAmmo(kingdom, null, TurretAmmoFillEvent.FillType.AUTO);
    }
}
