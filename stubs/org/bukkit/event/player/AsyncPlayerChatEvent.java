// Stand-in for the game server's API (Bukkit): a player sends a chat line, before it is shown.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private String message;
    private boolean cancelled;

    /**
     * The async flag is ignored here, unlike Bukkit, where isAsynchronous reports it.
     */
    public AsyncPlayerChatEvent(boolean async, Player who, String message) {
        super(who);
        this.message = message;
    }

    public String getMessage() {return message;}
    public void setMessage(String message) {this.message = message;}
    @Override public boolean isCancelled() {return cancelled;}
    @Override public void setCancelled(boolean cancel) {this.cancelled = cancel;}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}

    private java.util.Set<Player> recipients;

    public AsyncPlayerChatEvent(boolean async, Player who, String message, java.util.Set<Player> players) {
        this(async, who, message);
        this.recipients = players;
    }

    /** The players who will see the line; everyone online unless given. */
    public java.util.Set<Player> getRecipients() {
        if (recipients == null) recipients = new java.util.HashSet<>(org.bukkit.Bukkit.getOnlinePlayers());
        return recipients;
    }
}
