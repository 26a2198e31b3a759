// Stand-in for the game server: its scheduler. Sync tasks run on the server's main thread, async ones on a
// pool beside it; a tick is 50 ms.
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    static final long TICK_MILLIS = 50;

    private final ScheduledExecutorService main, async;
    private final Thread mainThread;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    StandInScheduler() {
        Thread[] holder = new Thread[1];
        this.main = Executors.newSingleThreadScheduledExecutor(r -> holder[0] = new Thread(r, "Server thread"));
        try {
            main.submit(() -> {}).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        this.mainThread = holder[0];
        AtomicInteger asyncIds = new AtomicInteger();
        this.async = Executors.newScheduledThreadPool(4, r -> {
            Thread thread = new Thread(r, "Server async thread #" + asyncIds.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    boolean isMainThread() {return Thread.currentThread() == mainThread;}

    /** Runs the work on the main thread and waits for it, as the server does with a typed command. */
    void runOnMain(Runnable work) {
        if (isMainThread()) {
            work.run();
            return;
        }
        try {
            main.submit(work).get();
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void shutdown() {
        tasks.values().forEach(Task::cancel);
        main.shutdown();
        // As a server does, running async work (e.g. a backup) gets a while to finish before it is interrupted.
        ((java.util.concurrent.ScheduledThreadPoolExecutor) async).setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        async.shutdown();
        try {
            main.awaitTermination(5, TimeUnit.SECONDS);
            if (!async.awaitTermination(10, TimeUnit.SECONDS)) async.shutdownNow();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        // The game server's scheduler throws IllegalPluginAccessException when a disabled plug-in
        // schedules a task, but this stub accepts the task and cancels it only when it comes due.
        Task task = new Task(ids.incrementAndGet(), plugin, sync, runnable, period > 0);
        ScheduledExecutorService executor = sync ? main : async;
        // Delays and periods are counted in wall-clock time at 50 ms a tick, not in server ticks,
        // so a slow tick does not stretch them. For example, a delay of 20 is 1000 ms.
        long delayMillis = Math.max(0, delay) * TICK_MILLIS;
        task.future = period > 0
                ? executor.scheduleAtFixedRate(task, delayMillis, period * TICK_MILLIS, TimeUnit.MILLISECONDS)
                : executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        tasks.put(task.id, task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) {return schedule(plugin, task, true, 0, 0);}
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {return schedule(plugin, task, false, 0, 0);}
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {return schedule(plugin, task, true, delay, 0);}
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {return schedule(plugin, task, false, delay, 0);}
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {return schedule(plugin, task, true, delay, Math.max(1, period));}
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {return schedule(plugin, task, false, delay, Math.max(1, period));}

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null) task.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(x -> x.owner == plugin).forEach(Task::cancel);
    }

    private final class Task implements BukkitTask, Runnable {
        private final int id;
        private final Plugin owner;
        private final boolean sync, repeating;
        private final Runnable runnable;
        private volatile ScheduledFuture<?> future;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, boolean sync, Runnable runnable, boolean repeating) {
            this.id = id;
            this.owner = owner;
            this.sync = sync;
            this.runnable = runnable;
            this.repeating = repeating;
        }

        @Override
        public void run() {
            // As on a server: a disabled plug-in's tasks are cancelled, none of them starts while it is being disabled.
            if (!owner.isEnabled()) cancel();
            if (cancelled) return;
            try {
                runnable.run();
            } catch (Throwable ex) {
                owner.getLogger().log(java.util.logging.Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", ex);
            } finally {
                if (!repeating) tasks.remove(id);
            }
        }

        @Override public int getTaskId() {return id;}
        @Override public Plugin getOwner() {return owner;}
        @Override public boolean isSync() {return sync;}
        @Override public boolean isCancelled() {return cancelled;}

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
            ScheduledFuture<?> future = this.future;
            if (future != null) future.cancel(false);
        }
    }
}
