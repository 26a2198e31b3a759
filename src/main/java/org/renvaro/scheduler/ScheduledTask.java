package org.renvaro.scheduler;

/**
 * A task handed to a scheduler that has not necessarily run yet.
 */
public interface ScheduledTask {
    /**
     * Stops the task: a delayed task that has not run yet never runs, a repeating one runs no more.
     */
    void cancel();
}
