package org.renvaro.scheduler;

import org.bukkit.scheduler.BukkitTask;

/**
 * A task given to the server's scheduler with a delay, and possibly a period.
 * It may be cancelled before the server has handed back its task, and even from its own first run.
 */
public class DelayedTask implements ScheduledTask {
    private volatile BukkitTask task;
    /**
     * Volatile so that runs on other threads see a cancel without taking the lock.
     */
    private volatile boolean cancelled;

    /** Joins the server's task to this one; a task cancelled before this is cancelled at once. */
    final synchronized void bind(BukkitTask task) {
        this.task = task;
        if (cancelled) task.cancel();
    }

    final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final synchronized void cancel() {
        cancelled = true;
        // Null until bind; bind then cancels the server's task itself.
        if (task != null) task.cancel();
    }
}
