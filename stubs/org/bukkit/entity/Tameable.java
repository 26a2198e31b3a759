// Stand-in for the game server's API (Bukkit): an animal that a player can tame.
package org.bukkit.entity;

public interface Tameable extends Entity {
    boolean isTamed();
    AnimalTamer getOwner();
}
