// Stand-in for the game server's API (Bukkit): the window a player has open, its top inventory over the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, HumanEntity player, String title) {
        this.top = top;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {return top;}
    public Inventory getBottomInventory() {return player.getInventory();}
    public HumanEntity getPlayer() {return player;}
    public String getTitle() {return title;}
    public InventoryType getType() {return top.getType();}

    /** The inventory a raw slot of this window is in: the top one's slots come first, then the player's. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** The slot index inside {@link #getInventory(int)}. */
    public int convertSlot(int rawSlot) {
        // Unlike Bukkit, the hotbar is not remapped: raw 54 over 27 top slots gives 27, not 0.
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }
}
