// Stand-in for the game server's API (Bukkit): the attributes of living entities that the plug-in changes.
package org.bukkit.attribute;

public enum Attribute {MAX_HEALTH}
