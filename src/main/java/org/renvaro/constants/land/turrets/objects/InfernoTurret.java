package org.renvaro.constants.land.turrets.objects;

import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.TurretStyle;

/**
 * A turret that burns one target with a beam whose damage grows with each hit in a row; it is
 * {@link #stop() stopped} when it loses its target.
 */
public class InfernoTurret extends RangedTurret {
    /**
     * Set when an inferno turret failed badly; the turret task then leaves them all idle.
     */
    public static volatile boolean DISABLED;

    /**
     * Compared by identity, so the same entity must be passed in for hits to count as being in a
     * row.
     */
    private LivingEntity target;
    private int hits;

    public InfernoTurret(TurretStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    /**
     * The damage of the next hit on the entity: the style's "damage", plus its "damage-increase"
     * for each hit in a row on the same target.
     */
    public double burn(LivingEntity entity, Kingdom kingdom) {
        // Switching to another target starts the count again from the base damage.
        if (entity != target) {
            target = entity;
            hits = 0;
        }
        // With damage 4 and damage-increase 1.5, hits in a row deal 4, 5.5, 7 and so on.
        double damage = getDamage(kingdom) + hits * eval("damage-increase", kingdom);
        hits++;
        return damage;
    }

    public LivingEntity getTarget() {
        return target;
    }

    /**
     * Drops the target, so the next hit starts from the base damage again.
     */
    public void stop() {
        target = null;
        hits = 0;
    }
}
