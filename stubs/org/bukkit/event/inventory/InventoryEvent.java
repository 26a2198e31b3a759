// Stand-in for the game server's API (Bukkit): an event about an open inventory window.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    protected InventoryView transaction;

    public InventoryEvent(InventoryView transaction) {this.transaction = transaction;}

    /** The top inventory of the window. */
    public Inventory getInventory() {return transaction.getTopInventory();}
    public InventoryView getView() {return transaction;}
    /**
     * This lists only the window's player, unlike Bukkit, which lists the top inventory's viewers.
     */
    public List<HumanEntity> getViewers() {return List.of(transaction.getPlayer());}
}
