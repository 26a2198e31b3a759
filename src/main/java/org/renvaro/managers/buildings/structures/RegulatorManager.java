package org.renvaro.managers.buildings.structures;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;
import org.renvaro.utils.MathUtils;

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
        if (kingdom == null || !regulator.hasRule(Regulator.Rule.AUTO_FILL_TURRETS)) return 0;
        int max = (int) MathUtils.eval(turret.getStyle().getOption("max-ammo").getMathExpression(), turret.getMessageContext().withContext(kingdom));
        int missing = max - turret.getAmmo();
        if (missing <= 0) return 0;

        double costEach = MathUtils.eval(turret.getStyle().getOption("ammo-cost").getMathExpression(), turret.getMessageContext().withContext(kingdom));
        int amount = missing;
        if (costEach > 0) amount = (int) Math.min(missing, Math.floor(kingdom.getResourcePoints().get() / costEach));
        if (amount <= 0) return 0;
        double cost = amount * costEach;

        TurretAmmoFillEvent event = new TurretAmmoFillEvent(null, turret, TurretAmmoFillEvent.FillType.AUTO, amount, cost);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return 0;

        kingdom.getResourcePoints().add(-cost);
        turret.setAmmo(turret.getAmmo() + amount);
        return amount;
    }
}
