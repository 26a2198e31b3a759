// Stand-in for the game server's API (Bukkit): an entity takes damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final DamageCause cause;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {return cause;}
    public double getDamage() {return damage;}
    @Override public boolean isCancelled() {return cancelled;}
    @Override public void setCancelled(boolean cancel) {this.cancelled = cancel;}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}

    public enum DamageCause {
        CONTACT, ENTITY_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, FIRE_TICK, LAVA, DROWNING, BLOCK_EXPLOSION,
        ENTITY_EXPLOSION, VOID, LIGHTNING, SUICIDE, STARVATION, POISON, MAGIC, WITHER, THORNS, HOT_FLOOR, CRAMMING,
        FREEZE, KILL, CUSTOM
    }

    /** Changes the damage the entity takes. */
    public void setDamage(double damage) {this.damage = damage;}

    /** The damage after modifiers such as armor; this stand-in keeps no modifiers, so it is the damage itself. */
    public double getFinalDamage() {return damage;}
}
