package org.renvaro.utils.time.stopwatch;

import java.time.Duration;

/**
 * Measures the time it runs, leaving out the time it is paused. It may start with time already
 * measured, e.g. a task resumed after a restart.
 */
public final class Stopwatch {
    /**
     * Time brought in from outside. It counts in every state and is never changed by pause or
     * stop.
     */
    private final long initialMillis;
    private long measuredMillis;
    /**
     * This only means something while the watch is RUNNING. run() sets it on start and again on
     * every resume.
     */
    private long runningSince;
    private StopwatchState state = StopwatchState.NOT_STARTED;

    private Stopwatch(long initialMillis) {
        this.initialMillis = initialMillis;
    }

    /** A stopwatch measuring in milliseconds that starts with the given time already measured. */
    public static Stopwatch withMillisAccuracy(Duration alreadyElapsed) {
        return new Stopwatch(alreadyElapsed.toMillis());
    }

    public synchronized StopwatchState getState() {
        return state;
    }

    public synchronized void start() {
        expect(StopwatchState.NOT_STARTED);
        run();
    }

    public synchronized void pause() {
        expect(StopwatchState.RUNNING);
        measure();
        state = StopwatchState.PAUSED;
    }

    public synchronized void resume() {
        expect(StopwatchState.PAUSED);
        run();
    }

    /** Stops measuring for good; stopping one that is stopped already or never started does nothing. */
    public synchronized void stop() {
        // A paused watch has its time measured already, so only a running one is measured here.
        if (state == StopwatchState.RUNNING) measure();
        // NOT_STARTED stays as it is, so a watch that was never started can still be started after
        // stop().
        if (state != StopwatchState.NOT_STARTED) state = StopwatchState.STOPPED;
    }

    public synchronized Duration getElapsed() {
        long millis = initialMillis + measuredMillis;
        // Only a running watch adds the current stretch. Paused and stopped watches report what
        // was measured.
        if (state == StopwatchState.RUNNING) millis += now() - runningSince;
        return Duration.ofMillis(millis);
    }

    private void run() {
        runningSince = now();
        state = StopwatchState.RUNNING;
    }

    /** A clock that only moves forward, in milliseconds. */
    private static long now() {
        // nanoTime is not wall-clock time, so changing the clock does not shift the measurement.
        // Only differences between its values mean anything.
        return System.nanoTime() / 1_000_000;
    }

    private void measure() {
        measuredMillis += now() - runningSince;
    }

    private void expect(StopwatchState expected) {
        if (state != expected) throw new IllegalStateException("Stopwatch is " + state + ", not " + expected);
    }

    @Override
    public String toString() {
        return "Stopwatch{state=" + getState() + ", elapsed=" + getElapsed() + '}';
    }
}
