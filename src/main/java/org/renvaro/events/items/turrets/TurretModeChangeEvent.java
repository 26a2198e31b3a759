package org.renvaro.events.items.turrets;

import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemEvent;

/**
 * A player switching a ranged turret between automatic and manual firing; cancelling it keeps the
 * mode.
 */
public class TurretModeChangeEvent extends KingdomItemEvent<RangedTurret> {
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * The mode after the change; final, so listeners can only cancel, not choose the other mode.
     */
    private final boolean manual;

    /**
     * A null player is allowed, so listeners must check before using it.
     */
    public TurretModeChangeEvent(@Nullable KingdomPlayer player, RangedTurret turret, boolean manual) {
        super(null, player, turret);
        this.manual = manual;
    }

    /**
     * Whether the turret will be fired manually after the change.
     */
    public boolean isManual() {
        return manual;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
