/*
 * Notifies listeners that a player opened one of the plugin's GUIs. It is not cancellable, so
 * listeners can observe the opening but cannot stop it through this event.
 */
package org.renvaro.events.general;


import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.events.KingdomsEvent;
import org.renvaro.gui.InteractiveGUI;

/**
 * Fired when a player opens one of the plugin's GUIs.
 */
public class KingdomGUIOpenEvent extends KingdomsEvent {
    /**
     * The one static list Bukkit finds through getHandlerList; every instance of this event
     * reports it from getHandlers.
     */
    private static final HandlerList handlerList = new HandlerList();
    private final Player player;
    private final InteractiveGUI gui;

    public KingdomGUIOpenEvent(Player player, InteractiveGUI gui) {
        this.player = player;
        this.gui = gui;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public Player getPlayer() {
        return player;
    }

    public InteractiveGUI getGui() {
        return gui;
    }

}
