package org.renvaro.managers.land.protection;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.KingdomsInventory;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;

/**
 * Guards the nexus chests of kingdoms: only admins and members of the kingdom with the NEXUS_CHEST
 * permission may move items in a kingdom's chest.
 */
public final class KingdomVaultManager implements Listener {
    /**
     * The kingdom of each chest, by the chest itself; a chest replaced by a new one drops out.
     */
    private static final Map<Inventory, UUID> VAULTS = java.util.Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Makes the inventory the nexus chest of the kingdom.
     */
    public static KingdomsInventory createKingdomVault(Kingdom kingdom, Inventory inventory) {
        // The chest is held weakly, so a chest nothing else refers to any more drops out without
        // being removed here. Registering the same chest again moves it to the new kingdom.
        VAULTS.put(inventory, kingdom.getId());
        return new KingdomsInventory(inventory);
    }

    /**
     * Admins pass for every kingdom. Anyone else needs both membership of this kingdom and the
     * NEXUS_CHEST permission.
     */
    private static boolean canUse(HumanEntity who, UUID kingdomId) {
        KingdomPlayer player = KingdomPlayer.getKingdomPlayer(who.getUniqueId());
        if (player.isAdmin()) return true;
        return kingdomId.equals(player.getKingdomId()) && player.hasPermission(StandardKingdomPermission.NEXUS_CHEST);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // The event's inventory is the top inventory of the view. A refused player therefore can't
        // click anywhere while the chest is open, even in their own inventory.
        UUID kingdomId = VAULTS.get(event.getInventory());
        if (kingdomId != null && !canUse(event.getWhoClicked(), kingdomId)) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        // Drags are a separate event from clicks and need the same check.
        UUID kingdomId = VAULTS.get(event.getInventory());
        if (kingdomId != null && !canUse(event.getWhoClicked(), kingdomId)) event.setCancelled(true);
    }
}
