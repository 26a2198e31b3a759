package org.renvaro.managers.teleportation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * The pending teleports of one kind (e.g. to kingdom homes), one a player.
 */
public class IsolatedTpManager {
    /**
     * Keyed by player UUID: one pending teleport a player per kind.
     */
    private final Map<UUID, TeleportTask> tasks = new ConcurrentHashMap<>();

    public IsolatedTpManager() {
        // Registering lets TpManager pass this manager moves and quits.
        TpManager.register(this);
    }

    /** Keeps the task as the player's pending teleport, calling off the one they had. */
    public void put(TeleportTask task) {
        TeleportTask old = tasks.put(task.player.getUniqueId(), task);
        // Putting the same task again must not cancel it.
        if (old != null && old != task) old.cancel();
    }

    /** Calls off the player's pending teleport, if any. */
    public void end(Player player) {
        // Removed before cancelling, so the task is no longer found while it is called off.
        TeleportTask task = tasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
    }

    public TeleportTask getTask(Player player) {
        return tasks.get(player.getUniqueId());
    }

    public Collection<TeleportTask> getTasks() {
        // A copy, so callers can iterate while teleports end.
        return new ArrayList<>(tasks.values());
    }
}
