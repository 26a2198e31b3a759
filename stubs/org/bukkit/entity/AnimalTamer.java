// Stand-in for the game server's API (Bukkit): who can tame an animal.
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {
    String getName();
    UUID getUniqueId();
}
