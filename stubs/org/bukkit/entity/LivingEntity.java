// Stand-in for the game server's API (Bukkit): an entity that lives (has health).
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    boolean isInvisible();

    void setInvisible(boolean invisible);
}
