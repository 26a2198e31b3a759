package org.renvaro.managers.land;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * The players who have the GUI of a kingdom item open, by the item's location, so the GUIs can be
 * closed when the item is removed. A player who closes the GUI is forgotten.
 */
public final class KingdomItemGUIProtection implements Listener {
    /**
     * Copy-on-write lists let opened add a player while onClose iterates.
     */
    public static final Map<SimpleLocation, List<Player>> OPENED_GUI = new ConcurrentHashMap<>();

    /**
     * Records that the player opened the GUI of the item at the location.
     */
    public static void opened(SimpleLocation item, Player player) {
        // Opening twice adds the player twice, and each close removes one occurrence per list.
        OPENED_GUI.computeIfAbsent(item, k -> new CopyOnWriteArrayList<>()).add(player);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        HumanEntity player = event.getPlayer();
        // Any inventory close removes the player from every item's list, not only from that item's
        // GUI.
        OPENED_GUI.values().forEach(players -> players.remove(player));
        // Locations with nobody left are dropped.
        OPENED_GUI.values().removeIf(List::isEmpty);
    }
}
