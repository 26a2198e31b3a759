// Stand-in for the game server's API (Bukkit): a player dies.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
    /**
     * Unlike Bukkit, no drops or dropped experience are kept.
     */
    public PlayerDeathEvent(Player player) {super(player);}

    @Override public Player getEntity() {return (Player) entity;}

    private String deathMessage;

    /** The message told to everyone; null for none. */
    public String getDeathMessage() {return deathMessage;}
    public void setDeathMessage(String deathMessage) {this.deathMessage = deathMessage;}

    private boolean keepInventory, keepLevel;

    /** Whether the player keeps the inventory after dying. */
    public boolean getKeepInventory() {return keepInventory;}
    public void setKeepInventory(boolean keepInventory) {this.keepInventory = keepInventory;}

    /** Whether the player keeps the experience level after dying. */
    public boolean getKeepLevel() {return keepLevel;}
    public void setKeepLevel(boolean keepLevel) {this.keepLevel = keepLevel;}
}
