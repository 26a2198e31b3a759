// Stand-in for the game server's API (Bukkit): an online player, implemented by standin.server.StandInPlayer.
package org.bukkit.entity;

import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    boolean performCommand(String command);

    Spigot spigot();

    /** The chat-component side of a player. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /** Sends the components to a place on the player's screen (chat, system chat or above the hotbar). */
        public void sendMessage(net.md_5.bungee.api.ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /** Sends the player the items of their open window again. */
    void updateInventory();
    void playSound(org.bukkit.Location location, String sound, float volume, float pitch);

    /** Whether the player may fly, and whether they fly now. */
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    boolean isFlying();
    void setFlying(boolean value);
    /** Shows the player a block that is not in the world, until the block is sent again. */
    void sendBlockChange(org.bukkit.Location location, org.bukkit.block.data.BlockData data);
    /** The same, by material and legacy data value, for servers without block data. */
    @Deprecated
    void sendBlockChange(org.bukkit.Location location, org.bukkit.Material material, byte data);

    void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard);
    org.bukkit.scoreboard.Scoreboard getScoreboard();
    /** Lets the player see an entity that is not {@link Entity#setVisibleByDefault visible by default}. */
    void showEntity(org.bukkit.plugin.Plugin plugin, Entity entity);

    /** Shows particles to this player only; {@code data} is the particle's block or null. */
    void spawnParticle(org.bukkit.Particle particle, org.bukkit.Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data);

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
        // Water counts as a hit here; Bukkit passes through fluids.
        for (Block block : lineOfSight(maxDistance))
            if (!block.getType().isAir()) return block;
        return null;
    }

    /** The blocks the line of sight goes through, up to the distance, in order (stepping a tenth of a block). */
    private java.util.List<Block> lineOfSight(int maxDistance) {
        // Always 1.62 above the feet, even while sneaking; Bukkit lowers it then.
        Location eye = getLocation().clone().add(0, getEyeHeight(), 0);
        double yaw = Math.toRadians(eye.getYaw()), pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        java.util.List<Block> blocks = new java.util.ArrayList<>();
        int lastX = Integer.MIN_VALUE, lastY = 0, lastZ = 0;
        // Steps of 0.1 block can skip a block the line only clips at a corner; Bukkit visits every
        // block crossed.
        for (double d = 0; d <= maxDistance; d += 0.1) {
            int x = (int) Math.floor(eye.getX() + dx * d), y = (int) Math.floor(eye.getY() + dy * d), z = (int) Math.floor(eye.getZ() + dz * d);
            if (x == lastX && y == lastY && z == lastZ) continue;
            lastX = x; lastY = y; lastZ = z;
            blocks.add(eye.getWorld().getBlockAt(x, y, z));
        }
        return blocks;
    }

    /** The language the player's game client is set to, such as {@code en_us}. */
    String getLocale();

    /** Whether the player is sneaking. */
    boolean isSneaking();

    void setSneaking(boolean sneaking);
}
