package org.renvaro.scheduler;

/**
 * A task that runs again every period after its first delay, until cancelled.
 * Each run is given this task, so the run can cancel it.
 */
public class DelayedRepeatingTask extends DelayedTask {
}
