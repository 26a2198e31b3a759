// Stand-in for the game server's API (Bukkit): the order in which handlers receive an event.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
