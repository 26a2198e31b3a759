// Stand-in for the game server's API (Bukkit): a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
