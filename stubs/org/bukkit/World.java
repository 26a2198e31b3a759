// Stand-in for the game server's API (Bukkit): a world, its blocks kept in memory by the stand-in server.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {
    String getName();
    UUID getUID();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    List<Player> getPlayers();
    int getMinHeight();
    int getMaxHeight();

    /** The height of the highest block that is not air at the column, or the lowest height when all are air. */
    default int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y >= getMinHeight(); y--) {
            if (!getBlockAt(x, y, z).getType().isAir()) return y;
        }
        return getMinHeight();
    }
    /** Spawns a new entity of the kind at the location. */
    <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> type);

    /** Spawns a new entity of the kind, changed by the function before it is added to the world. */
    <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> type, java.util.function.Consumer<? super T> function);

    /** The entities (players included) in the world. */
    List<org.bukkit.entity.Entity> getEntities();

    /** Drops the item at the location, as a block drops its items. */
    org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item);
    /** The chunk at the chunk coordinates, loaded if it wasn't. */
    Chunk getChunkAt(int x, int z);

    /** The entities whose location is within the box of the half-sizes around the location. */
    default java.util.Collection<org.bukkit.entity.Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<org.bukkit.entity.Entity> nearby = new java.util.ArrayList<>();
        for (org.bukkit.entity.Entity entity : getEntities()) {
            Location at = entity.getLocation();
            // Tests only each entity's location point; Bukkit tests the entity's bounding box
            // against the box.
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) nearby.add(entity);
        }
        return nearby;
    }

    org.bukkit.entity.Entity spawnEntity(Location location, org.bukkit.entity.EntityType type);

    /** Shows particles to the players of the world; {@code data} is the particle's block or null. */
    void spawnParticle(org.bukkit.Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data);
}
