package org.renvaro.constants.land.turrets;

import org.bukkit.Bukkit;
import org.renvaro.constants.land.abstraction.KingdomBuildingType;
import org.renvaro.events.items.turrets.TurretActivateEvent;

/**
 * A kind of turret (arrow, flame, inferno, mine...). Its styles are read from the turret files,
 * whose "type" names it.
 */
public abstract class TurretType extends KingdomBuildingType<Turret, TurretStyle, TurretType> {
    public TurretType(String name) {
        super(name);
    }

    @Override
    public String getCategoryName() {
        // Shared by every turret type, so all turrets show up under one category.
        return "Turrets";
    }

    /**
     * Whether its turrets shoot at targets in range (rather than act on what touches them).
     */
    public boolean isRanged() {
        return false;
    }

    /**
     * Whether its turrets target players of kingdoms that their kingdom can attack (enemies).
     */
    public boolean isEnemies() {
        // The defaults are enemies only and no friends; subtypes override these to change who gets
        // targeted.
        return true;
    }

    /**
     * Whether its turrets target players of kingdoms that their kingdom can't attack (friends, e.g. to heal them).
     */
    public boolean isFriends() {
        return false;
    }

    /**
     * Whether a manual shot needs a target (rather than firing straight ahead).
     */
    public boolean requiresEntityLock() {
        return false;
    }

    /**
     * Makes the turret act on the event's target.
     *
     * @return whether it did (e.g. false when it has no ammo or is cooling down).
     */
    public abstract boolean tryActivate(TurretActivateEvent event);

    /**
     * Fires the event to the listeners.
     */
    public static void call(TurretActivateEvent event) {
        // Bukkit calls the listeners synchronously, so by the time this returns, any changes they
        // made to the event have been applied.
        Bukkit.getPluginManager().callEvent(event);
    }
}
