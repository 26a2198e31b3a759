// Stand-in for the game server's API (Bukkit): an armor stand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    /** Whether it is a marker: no hitbox, cannot be hit. */
    boolean isMarker();

    void setMarker(boolean marker);

    void setVisible(boolean visible);
}
