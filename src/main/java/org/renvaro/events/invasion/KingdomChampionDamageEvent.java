/*
 * Wraps a Bukkit entity-on-entity damage event that happened during an invasion, together with the
 * two living entities involved. It has no damage or cancel state of its own. The damage getters
 * and setters and the cancel flag all read and write the wrapped source event, so a listener's
 * change here is what the source event continues with.
 */
package org.renvaro.events.invasion;

import java.util.Objects;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.renvaro.abstraction.InvasionOperator;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.renvaro.managers.invasions.Invasion;

public class KingdomChampionDamageEvent extends KingdomsEvent implements InvasionOperator {
    private static final HandlerList handlerList = new HandlerList();
    private final Invasion invasion;
    private final EntityDamageByEntityEvent source;
    private final LivingEntity damager;
    private final LivingEntity victim;

    /**
     * All four arguments are required; a null one throws NullPointerException naming it, and
     * damager is checked first.
     */
    public KingdomChampionDamageEvent(Invasion invasion, EntityDamageByEntityEvent source, LivingEntity damager, LivingEntity victim) {
        this.damager = Objects.requireNonNull(damager, "attacker");
        this.victim = Objects.requireNonNull(victim, "victim");
        this.invasion = Objects.requireNonNull(invasion, "invasion");
        this.source = Objects.requireNonNull(source, "source");
    }

    public static @NonNull HandlerList getHandlerList() {
        return handlerList;
    }

    /**
     * Looks at the entity the source event reports as damaged, not at the damager field, and is
     * true only when that entity is a Player.
     */
    public boolean isAttackerChampion() {
        return source.getEntity() instanceof Player;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public Invasion getInvasion() {
        return invasion;
    }

    public EntityDamageByEntityEvent getSource() {
        return source;
    }

    @NotNull
    public LivingEntity getDamager() {
        return damager;
    }

    @NotNull
    public LivingEntity getVictim() {
        return victim;
    }

    public double getDamage() {
        return this.source.getDamage();
    }

    /**
     * Writes straight into the source event, so getDamage here and the source event's own value
     * always match.
     */
    public void setDamage(double damage) {
        this.source.setDamage(damage);
    }

    public final double getFinalDamage() {
        return this.source.getFinalDamage();
    }

    /**
     * Cancelling here cancels the source damage event itself.
     */
    public boolean isCancelled() {
        return this.source.isCancelled();
    }

    public void setCancelled(boolean cancel) {
        this.source.setCancelled(cancel);
    }
}
