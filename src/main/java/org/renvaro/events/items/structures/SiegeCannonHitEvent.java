package org.renvaro.events.items.structures;

import java.time.Duration;
import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.structures.objects.SiegeCannon;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemEvent;

/**
 * A siege cannon's projectile hitting a kingdom's land, with the time it takes off the kingdom's shield;
 * cancelling it leaves the shield alone. The player is the one operating the cannon, if any.
 * The projectile's hit is kept apart from the cause, so cancelling this does not stop the projectile.
 */
public class SiegeCannonHitEvent extends KingdomItemEvent<SiegeCannon> {
    private static final HandlerList HANDLERS = new HandlerList();

    private final ProjectileHitEvent projectileHitEvent;
    /**
     * Not final, so listeners can change how much shield time the hit removes.
     */
    private Duration shieldDamage;

    public SiegeCannonHitEvent(SiegeCannon cannon, ProjectileHitEvent projectileHitEvent, Duration shieldDamage) {
        // The operator is resolved once here, so a later change of the cannon's handler does not
        // show in this event.
        super(null, operator(cannon), cannon);
        this.projectileHitEvent = projectileHitEvent;
        this.shieldDamage = Objects.requireNonNull(shieldDamage, "Shield damage cannot be null");
    }

    /**
     * Null when nobody is handling the cannon, which gives an event without a player.
     */
    private static KingdomPlayer operator(SiegeCannon cannon) {
        Player handler = cannon.getHandler();
        return handler == null ? null : KingdomPlayer.getKingdomPlayer(handler);
    }

    public ProjectileHitEvent getProjectileHitEvent() {
        return projectileHitEvent;
    }

    public Duration getShieldDamage() {
        return shieldDamage;
    }

    /**
     * A null duration throws NullPointerException, here and in the constructor, so getShieldDamage
     * never returns null.
     */
    public void setShieldDamage(Duration shieldDamage) {
        this.shieldDamage = Objects.requireNonNull(shieldDamage, "Shield damage cannot be null");
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
