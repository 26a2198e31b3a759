/*
 * These are the states a Stopwatch moves through. Every state except NOT_STARTED counts as
 * started.
 */
package org.renvaro.utils.time.stopwatch;

public enum StopwatchState {
    NOT_STARTED, RUNNING, PAUSED, STOPPED;

    public boolean hasStarted() {
        return this != NOT_STARTED;
    }
}
