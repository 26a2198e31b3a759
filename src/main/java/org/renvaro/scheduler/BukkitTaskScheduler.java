/*
 * Each instance is fixed at creation to the main thread or off it, and every method picks the
 * matching Bukkit call from that flag. Delayed and repeating work is wrapped in a runner that
 * checks the handle's cancel flag, and the Bukkit task is bound to the handle only after
 * scheduling. supplyFuture and runFuture build on execute to report results through a future.
 */
package org.renvaro.scheduler;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.utils.time.TimeUtils;

/**
 * Hands work to the server's scheduler, either on its main thread (sync) or off it (async).
 * Delays and periods are turned into server ticks, rounded up so that no task runs before its delay.
 */
public final class BukkitTaskScheduler implements TaskScheduler {
    private final Plugin plugin;
    private final boolean sync;

    BukkitTaskScheduler(Plugin plugin, boolean sync) {
        this.plugin = Objects.requireNonNull(plugin);
        this.sync = sync;
    }

    private static BukkitScheduler scheduler() {
        return Bukkit.getScheduler();
    }

    @Override
    public void execute(Runnable task) {
        if (sync) scheduler().runTask(plugin, task);
        else scheduler().runTaskAsynchronously(plugin, task);
    }

    @Override
    public DelayedTask delayed(Duration delay, Runnable task) {
        DelayedTask delayed = new DelayedTask();
        Runnable run = () -> {
            // Checking here means a run the server has already queued does nothing once the handle
            // is cancelled.
            if (!delayed.isCancelled()) task.run();
        };
        long ticks = ticks(delay);
        // The handle gets the Bukkit task only after scheduling, so it must cope with cancel()
        // arriving before it holds that task.
        delayed.bind(sync ? scheduler().runTaskLater(plugin, run, ticks) : scheduler().runTaskLaterAsynchronously(plugin, run, ticks));
        return delayed;
    }

    @Override
    public DelayedTask repeating(Duration delay, Duration period, Runnable task) {
        // The cast picks the Consumer overload, which passes the handle to each run; the plain
        // task ignores it.
        return repeating(delay, period, (Consumer<DelayedRepeatingTask>) self -> task.run());
    }

    public DelayedTask repeating(Duration delay, Duration period, Consumer<DelayedRepeatingTask> task) {
        DelayedRepeatingTask repeating = new DelayedRepeatingTask();
        Runnable run = () -> {
            if (!repeating.isCancelled()) task.accept(repeating);
        };
        // A period below one tick becomes one, e.g. Duration.ZERO gives max(1, 0) = 1, so the
        // timer never gets a zero period.
        long ticks = ticks(delay), periodTicks = Math.max(1, ticks(period));
        BukkitTask bukkitTask = sync
                ? scheduler().runTaskTimer(plugin, run, ticks, periodTicks)
                : scheduler().runTaskTimerAsynchronously(plugin, run, ticks, periodTicks);
        repeating.bind(bukkitTask);
        return repeating;
    }

    /** Runs the supplier on this scheduler's thread; the future gets its result or its exception. */
    public <T> CompletableFuture<T> supplyFuture(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        execute(() -> {
            try {
                future.complete(supplier.get());
            } catch (Throwable ex) {
                // Catching Throwable completes the future even when the supplier throws an Error;
                // otherwise callers would wait on it forever.
                future.completeExceptionally(ex);
            }
        });
        return future;
    }

    public CompletableFuture<Void> runFuture(Runnable runnable) {
        return supplyFuture(() -> {
            runnable.run();
            return null;
        });
    }

    private static long ticks(Duration duration) {
        // A negative duration counts as zero ticks, so the task is scheduled with no delay.
        return duration.isNegative() ? 0 : TimeUtils.millisToTicks(duration.toMillis());
    }
}
