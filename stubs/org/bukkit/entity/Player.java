// Stand-in for the game server's API (Bukkit): an online player, implemented by standin.server.StandInPlayer.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.OfflinePlayer;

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

    void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard);
    org.bukkit.scoreboard.Scoreboard getScoreboard();
    /** Lets the player see an entity that is not {@link Entity#setVisibleByDefault visible by default}. */
    void showEntity(org.bukkit.plugin.Plugin plugin, Entity entity);

    /** Shows particles to this player only; {@code data} is the particle's block or null. */
    void spawnParticle(org.bukkit.Particle particle, org.bukkit.Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data);
}
