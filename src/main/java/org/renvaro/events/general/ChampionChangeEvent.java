/*
 * Describes a pending change of a kingdom's champion type from an old type to a new one, with the
 * player behind it. The old type is fixed, while listeners may replace newType or cancel. The
 * firing code should therefore read getNewType after the call rather than reuse the value it
 * passed in.
 */
package org.renvaro.events.general;


import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a kingdom's champion type changes; listeners may change the new type or cancel.
 */
public class ChampionChangeEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final Kingdom kingdom;
    private final String oldType;
    /**
     * Not final: setNewType replaces it with no check, so null or an unknown type passes through
     * unchanged.
     */
    private String newType;
    private final KingdomPlayer player;

    public ChampionChangeEvent(Kingdom kingdom, String oldType, String newType, KingdomPlayer player) {
        this.kingdom = kingdom;
        this.oldType = oldType;
        this.newType = newType;
        this.player = player;
    }

    /**
     * Bukkit calls this static method by reflection when listeners register.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public Kingdom getKingdom() {
        return kingdom;
    }

    public String getOldType() {
        return oldType;
    }

    public String getNewType() {
        return newType;
    }

    public void setNewType(String newType) {
        this.newType = newType;
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

}
