package org.renvaro.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the work given to it one piece at a time, in order, on a thread of its own.
 */
public final class SingleThreadedProcessor {
    private final ExecutorService executor;

    public SingleThreadedProcessor(String name) {
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            // A daemon thread never keeps the JVM from exiting; work still queued at exit is
            // dropped.
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(Runnable task) {
        // After shutdown this throws RejectedExecutionException.
        executor.execute(task);
    }

    /** Runs the work already given, takes no more, and lets the thread end. */
    public void shutdown() {
        executor.shutdown();
    }
}
