// Stand-in for the game server's API (Bukkit): an entity that lives (has health, takes damage, dies, can be
// killed by a player).
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    /** The player who killed this entity, or null. */
    Player getKiller();
    /** The last damage this entity took, or null. */
    EntityDamageEvent getLastDamageCause();

    boolean isInvisible();

    void setInvisible(boolean invisible);

    /** The height of the eyes above the entity's location. */
    default double getEyeHeight() {return 1.62;}

    /**
     * The first block along the line of sight (from the eyes, in the direction of yaw and pitch) whose material
     * isn't in the set (a null set means air only), or the block at the end of the line.
     */
    default Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Block last = null;
        for (Block block : lineOfSight(maxDistance)) {
            last = block;
            if (transparent == null ? !block.getType().isAir() : !transparent.contains(block.getType())) return block;
        }
        return last;
    }

    /** The first block along the line of sight that isn't air, or null if there is none within the distance. */
    default Block getTargetBlockExact(int maxDistance) {
        for (Block block : lineOfSight(maxDistance))
            if (!block.getType().isAir()) return block;
        return null;
    }

    /** The blocks the line of sight goes through, up to the distance, in order (stepping a tenth of a block). */
    private java.util.List<Block> lineOfSight(int maxDistance) {
        Location eye = getLocation().clone().add(0, getEyeHeight(), 0);
        double yaw = Math.toRadians(eye.getYaw()), pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        java.util.List<Block> blocks = new java.util.ArrayList<>();
        int lastX = Integer.MIN_VALUE, lastY = 0, lastZ = 0;
        for (double d = 0; d <= maxDistance; d += 0.1) {
            int x = (int) Math.floor(eye.getX() + dx * d), y = (int) Math.floor(eye.getY() + dy * d), z = (int) Math.floor(eye.getZ() + dz * d);
            if (x == lastX && y == lastY && z == lastZ) continue;
            lastX = x; lastY = y; lastZ = z;
            blocks.add(eye.getWorld().getBlockAt(x, y, z));
        }
        return blocks;
    }
}
