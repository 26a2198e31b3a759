/*
 * Carries a champion ability about to be used during an invasion, so listeners can inspect the
 * ability and the invasion or cancel the use. Because it is Cancellable, the inherited silence()
 * also cancels it.
 */
package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.constants.group.upgradable.champion.ChampionAbility;
import org.renvaro.events.KingdomsEvent;
import org.jetbrains.annotations.NotNull;
import org.renvaro.managers.invasions.Invasion;

public class ChampionAbilityEvent extends KingdomsEvent implements Cancellable {
    /**
     * Bukkit finds listeners through the static getHandlerList, so getHandlers must return this
     * same shared list for every instance.
     */
    private static final HandlerList handlerList = new HandlerList();
    private final ChampionAbility ability;
    private final Invasion invasion;
    /**
     * Starts false and is read back by the code that fired the event once listeners have run.
     */
    private boolean cancelled;

    public ChampionAbilityEvent(ChampionAbility ability, Invasion invasion) {
        this.ability = ability;
        this.invasion = invasion;
    }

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

    public Invasion getInvasion() {
        return invasion;
    }

    public ChampionAbility getAbility() {
        return ability;
    }
}
