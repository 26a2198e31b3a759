package org.renvaro.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * The plugin's schedulers: one for the server's main thread and one for threads off it.
 */
public final class PluginTaskScheduler {
    private final BukkitTaskScheduler sync, async;

    public PluginTaskScheduler(Plugin plugin) {
        this.sync = new BukkitTaskScheduler(plugin, true);
        this.async = new BukkitTaskScheduler(plugin, false);
    }

    public BukkitTaskScheduler sync() {
        return sync;
    }

    public BukkitTaskScheduler async() {
        return async;
    }

    /**
     * Runs the work on a thread of the given kind: at once when the calling thread is of that kind
     * (always for ANY), otherwise handed to that kind's scheduler.
     */
    public void run(TaskThreadType type, Runnable task) {
        // Read once; from the main thread, SYNC work runs before this returns, and from any other
        // thread it is queued to run later.
        boolean main = Bukkit.isPrimaryThread();
        switch (type) {
            case SYNC:
                if (main) task.run();
                else sync.execute(task);
                break;
            case ASYNC:
                if (main) async.execute(task);
                else task.run();
                break;
            case ANY:
                task.run();
                break;
        }
    }
}
