package org.renvaro.utils.cache.caffeine;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Scheduler;

/**
 * Creates the plugin's caches and their threads.
 */
public final class CacheHandler {
    /**
     * Numbers the scheduler threads so each gets its own name: 1, 2, 3 in order of creation.
     */
    private static final AtomicInteger SCHEDULER_COUNT = new AtomicInteger();

    private CacheHandler() {
    }

    /**
     * A Caffeine builder whose expired entries are removed on time by the system scheduler, not
     * only on the next access.
     */
    public static Caffeine<Object, Object> newBuilder() {
        return Caffeine.newBuilder().scheduler(Scheduler.systemScheduler());
    }

    /**
     * A single daemon thread for scheduled work, so it never keeps the server from stopping.
     */
    public static ScheduledExecutorService newScheduler() {
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "Kingdoms Scheduler " + SCHEDULER_COUNT.incrementAndGet());
            // A daemon thread lets the JVM exit even if the executor is never shut down.
            thread.setDaemon(true);
            return thread;
        };
        // There is one thread, so scheduled tasks run one at a time and a slow task delays the
        // next.
        return Executors.newSingleThreadScheduledExecutor(factory);
    }
}
