package org.renvaro.events.items.turrets;

import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemEvent;

/**
 * Ammo being added to a ranged turret for a resource point cost; cancelling it adds none.
 */
public class TurretAmmoFillEvent extends KingdomItemEvent<RangedTurret> {
    /**
     * Returned by both handler accessors, as Bukkit requires of each event class.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * How the ammo was added: bought by a player in the turret's GUI, or refilled by a regulator.
     */
    public enum FillType {MANUAL, AUTO}

    /**
     * Final fields: listeners can only read the fill or cancel it; the amount and cost cannot be
     * changed.
     */
    private final FillType fillType;
    private final int amount;
    private final double cost;

    /**
     * The player may be null, so check getPlayer before use, whatever the fill type.
     */
    public TurretAmmoFillEvent(@Nullable KingdomPlayer player, RangedTurret turret, FillType fillType, int amount, double cost) {
        super(null, player, turret);
        this.fillType = fillType;
        this.amount = amount;
        this.cost = cost;
    }

    public FillType getFillType() {
        return fillType;
    }

    public int getAmount() {
        return amount;
    }

    public double getCost() {
        return cost;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
