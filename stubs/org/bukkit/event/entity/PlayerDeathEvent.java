// Stand-in for the game server's API (Bukkit): a player dies.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player) {super(player);}

    @Override public Player getEntity() {return (Player) entity;}

    private String deathMessage;

    /** The message told to everyone; null for none. */
    public String getDeathMessage() {return deathMessage;}
    public void setDeathMessage(String deathMessage) {this.deathMessage = deathMessage;}
}
