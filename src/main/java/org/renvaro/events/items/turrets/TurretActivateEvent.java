package org.renvaro.events.items.turrets;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemEvent;

/**
 * A turret about to act on a target (shoot it, burn it, trip on it). Fired off the main thread by
 * the turret task. Cancelling it stops this activation.
 */
public class TurretActivateEvent extends KingdomItemEvent<Turret> {
    /**
     * Bukkit locates this list through the static getHandlerList; getHandlers must return the same
     * object.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final @Nullable LivingEntity target;
    private final Kingdom kingdom;
    private final Land land;
    /**
     * The Location is stored as given, and Bukkit locations are mutable, so a listener changing it
     * changes what the caller and later listeners see.
     */
    private final Location activationPoint;
    private final @Nullable KingdomPlayer targetPlayer;
    /**
     * Set when the event object is created, before any listener runs, so it marks the activation
     * rather than when a listener sees it.
     */
    private final long time = System.currentTimeMillis();

    /**
     * @param target       the entity aimed at, null for a manual shot fired straight ahead.
     * @param player       the player firing a manual turret, null for an automatic activation.
     * @param targetPlayer the kingdom player of the target (or of the owner of a targeted pet).
     */
    public TurretActivateEvent(@Nullable LivingEntity target, @Nullable KingdomPlayer player, Turret turret, Kingdom kingdom,
                               Land land, Location activationPoint, @Nullable KingdomPlayer targetPlayer) {
        // The turret is passed as the building, which getTurret hands back.
        super(null, player, turret);
        this.target = target;
        this.kingdom = kingdom;
        this.land = land;
        this.activationPoint = activationPoint;
        this.targetPlayer = targetPlayer;
    }

    /**
     * Check for null before use: a manual shot fired straight ahead has no target.
     */
    public @Nullable LivingEntity getTarget() {
        return target;
    }

    /**
     * The kingdom that owns the turret.
     */
    public Kingdom getKingdom() {
        return kingdom;
    }

    public Land getLand() {
        return land;
    }

    /**
     * Where the turret acts from, e.g. where its projectile starts.
     */
    public Location getActivationPoint() {
        return activationPoint;
    }

    public @Nullable KingdomPlayer getTargetPlayer() {
        return targetPlayer;
    }

    /**
     * Same object as getBuilding, typed as a Turret.
     */
    public Turret getTurret() {
        return getBuilding();
    }

    /**
     * When the event was made, in epoch milliseconds.
     */
    public long getTime() {
        return time;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
