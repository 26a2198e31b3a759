// Stand-in for the game server's API (Bukkit): a player takes the result of a crafting window.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * Unlike Bukkit, no recipe is given or kept.
     */
    public CraftItemEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view, type, slot, click, action);
    }

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}
}
