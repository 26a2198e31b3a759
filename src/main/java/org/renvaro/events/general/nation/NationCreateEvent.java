/*
 * Tells listeners that a nation has been created and carries only that nation. It keeps no cancel
 * flag of its own.
 */
package org.renvaro.events.general.nation;

import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.constants.group.Nation;
import org.renvaro.events.KingdomsEvent;
import org.jetbrains.annotations.NotNull;

public class NationCreateEvent extends KingdomsEvent implements NationOperator {
    /**
     * Static, so every instance and the static getHandlerList share one listener list.
     */
    private static final HandlerList handlerList = new HandlerList();
    private final Nation nation;

    public NationCreateEvent(Nation nation) {
        this.nation = nation;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public Nation getNation() {
        return nation;
    }
}
