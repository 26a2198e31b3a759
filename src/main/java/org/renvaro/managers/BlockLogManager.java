package org.renvaro.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * Remembers who placed each block still standing since the server started, so that a player can be
 * allowed to break only their own blocks (e.g. invaders in the lands they invade).
 */
public final class BlockLogManager implements Listener {
    /**
     * Kept only in memory, so blocks placed before the latest start have no owner.
     */
    private static final Map<SimpleLocation, UUID> PLACED = new ConcurrentHashMap<>();

    /**
     * Whether the player placed the block now at the location.
     */
    public static boolean owns(Player player, SimpleLocation location) {
        // A location with no entry gives null, which equals no UUID, so nobody owns an unlogged
        // block.
        return player != null && player.getUniqueId().equals(PLACED.get(location));
    }

    /**
     * MONITOR with ignoreCancelled records only placements that went through after every other
     * handler.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        PLACED.put(SimpleLocation.of(event.getBlockPlaced()), event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // The location is forgotten once broken, so its owner doesn't carry over to whatever fills
        // the spot later without a place event.
        PLACED.remove(SimpleLocation.of(event.getBlock()));
    }
}
