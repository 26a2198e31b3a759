/*
 * Turret type whose activation hurts the target directly instead of spawning a projectile.
 * Building makes an InfernoTurret, and each activation asks that turret for the damage through
 * burn, so hits in a row on one target grow stronger. Each activation uses one ammo.
 */
package org.renvaro.constants.land.turrets.types;

import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.land.turrets.objects.InfernoTurret;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.managers.buildings.turrets.TurretFactory;

/**
 * Inferno turrets: instead of a projectile, they burn their target directly with growing damage.
 */
public class TurretTypeInferno extends TurretTypeRanged {
    public TurretTypeInferno(String name) {
        super(name);
    }

    @Override
    public boolean requiresEntityLock() {
        // Manual shots need a target because the burn acts on an entity; tryActivate returns false
        // when there is none.
        return true;
    }

    @Override
    public Turret build(KingdomItemBuilder<Turret, TurretStyle, TurretType> item) {
        return new InfernoTurret(item.getStyle(), item.getLocation());
    }

    @Override
    public boolean tryActivate(TurretActivateEvent event) {
        // Only an InfernoTurret, as build makes, can be cast here.
        InfernoTurret turret = (InfernoTurret) event.getBuilding();
        LivingEntity target = event.getTarget();
        if (target == null || turret.isInCooldown() || turret.isOutOfAmmo()) return false;
        // Credits the target's death to this turret for 30 seconds.
        TurretFactory.DAMAGED.put(target.getEntityId(), event);
        // The entry above is made first, so a death caused by this hit can already find it. With
        // damage 4 and damage-increase 2, three hits in a row deal 4, 6 and 8, and a new target
        // starts again at 4.
        target.damage(turret.burn(target, event.getKingdom()));
        turret.setLastActivation(event);
        turret.setAmmo(turret.getAmmo() - 1);
        turret.playSound("shoot");
        return true;
    }
}
