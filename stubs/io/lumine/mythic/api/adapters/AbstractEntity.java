// Stand-in for MythicMobs' API (io.lumine.mythic.api.adapters.AbstractEntity): MythicMobs' wrapper of an entity.
package io.lumine.mythic.api.adapters;

import org.bukkit.entity.Entity;

public interface AbstractEntity {
    Entity getBukkitEntity();
}
