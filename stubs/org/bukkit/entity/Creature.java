// Stand-in for the game server's API (Bukkit): a living entity that moves and fights by itself.
package org.bukkit.entity;

import org.bukkit.attribute.Attributable;

public interface Creature extends LivingEntity, Attributable {
}
