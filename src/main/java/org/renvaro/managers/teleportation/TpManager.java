package org.renvaro.managers.teleportation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Watches the players who wait for a teleport: one who moves to another block has their move handler run, and one
 * who quits loses their teleport.
 */
public final class TpManager implements Listener {
    /**
     * Copy-on-write, so managers can register while events iterate the list.
     */
    private static final List<IsolatedTpManager> MANAGERS = new CopyOnWriteArrayList<>();

    static void register(IsolatedTpManager manager) {
        MANAGERS.add(manager);
    }

    /** Whether the player waits for a teleport of any kind. */
    public static boolean alreadyTping(Player player) {
        for (IsolatedTpManager manager : MANAGERS)
            if (manager.getTask(player) != null) return true;
        return false;
    }

    /**
     * MONITOR with ignoreCancelled: only moves that still stand after every other handler count.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom(), to = event.getTo();
        // Block coordinates are compared, so turning the head or a step from x 10.2 to 10.9 is no
        // move.
        if (to == null || (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()))
            return;
        Player player = event.getPlayer();
        for (IsolatedTpManager manager : MANAGERS) {
            TeleportTask task = manager.getTask(player);
            // Each kind is judged by its own handler; ending one leaves the other kinds pending.
            if (task != null && task.moved()) manager.end(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Quitting ends the teleports of every kind.
        for (IsolatedTpManager manager : MANAGERS) manager.end(event.getPlayer());
    }
}
