// Stand-in for the game server's API (Bukkit): how much a registered service provider is preferred over others.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
