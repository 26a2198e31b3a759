/*
 * Carries a request to switch a kingdom's pacifist state. It holds the kingdom, the target state
 * and the player who asked, if there is one. Listeners read these through the getters and may veto
 * the change with setCancelled. The flag starts false, so the change goes ahead unless a listener
 * sets it.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KingdomPacifismStateChangeEvent extends KingdomsEvent implements Cancellable, KingdomOperator, PlayerOperator {
    /**
     * Every instance shares this one list; Bukkit reaches it through the static getHandlerList,
     * and getHandlers returns the same object.
     */
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final boolean pacifist;
    @Nullable
    private final KingdomPlayer player;
    private final @NonNull Kingdom kingdom;

    public KingdomPacifismStateChangeEvent(@NotNull Kingdom kingdom, boolean pacifist, @Nullable KingdomPlayer player) {
        this.kingdom = kingdom;
        this.pacifist = pacifist;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    /**
     * The state the kingdom is to take: true to become pacifist, false to leave pacifism.
     */
    public boolean isPacifist() {
        return pacifist;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    @Nullable
    public KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    @Nullable
    public Kingdom getKingdom() {
        return kingdom;
    }
}
