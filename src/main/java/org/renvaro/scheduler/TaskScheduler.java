package org.renvaro.scheduler;

import java.time.Duration;

/**
 * Runs work on the threads of one kind, now, after a delay or over and over.
 */
public interface TaskScheduler {
    void execute(Runnable task);

    ScheduledTask delayed(Duration delay, Runnable task);

    /**
     * The delay counts up to the first run, and the period between runs.
     */
    ScheduledTask repeating(Duration delay, Duration period, Runnable task);
}
