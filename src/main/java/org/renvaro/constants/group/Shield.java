package org.renvaro.constants.group;

import java.time.Duration;
import java.util.Objects;

/**
 * A group's protection against invasions: it lasts for a duration counted from the time it started.
 */
public class Shield {
    private long startTime;
    private Duration duration;

    /** No shield. */
    public Shield() {
        // Start 0 with zero duration ended long ago, so hasShield is false and addDuration starts
        // a new shield.
        this(0L, Duration.ZERO);
    }

    public Shield(long startTime, Duration duration) {
        this.startTime = startTime;
        this.duration = Objects.requireNonNull(duration, "Shield duration cannot be null");
    }

    public long getStartTime() {
        return startTime;
    }

    public Duration getDuration() {
        return duration;
    }

    /**
     * The time left, never negative.
     */
    public Duration getTimeLeft() {
        // Example: started at 1000 with 5 s ends at 6000; at 7000 this is -1000, returned as zero.
        long left = startTime + duration.toMillis() - System.currentTimeMillis();
        return left <= 0 ? Duration.ZERO : Duration.ofMillis(left);
    }

    public boolean hasExpired() {
        return getTimeLeft().isZero();
    }

    public boolean hasShield() {
        return !hasExpired();
    }

    /**
     * Starts a new shield from now that lasts for the given duration.
     */
    public void setDuration(Duration duration) {
        Objects.requireNonNull(duration, "Shield duration cannot be null");
        this.startTime = System.currentTimeMillis();
        // A negative duration is kept as zero, so the new shield has already ended.
        this.duration = duration.isNegative() ? Duration.ZERO : duration;
    }

    /**
     * Lengthens the current shield, or starts a new one if there's none.
     */
    public void addDuration(Duration duration) {
        // An ended shield restarts from now, because adding to its old duration could still end in
        // the past.
        if (hasExpired()) setDuration(duration);
        else this.duration = this.duration.plus(duration);
    }

    /**
     * Shortens the current shield; it ends if less than the given time is left.
     */
    public void subtractDuration(Duration duration) {
        if (hasExpired()) return;
        // With no more than the given time left it ends outright; e.g. 3 s left minus 5 s
        // deactivates it.
        if (getTimeLeft().compareTo(duration) <= 0) deactivate();
        else this.duration = this.duration.minus(duration);
    }

    public void deactivate() {
        this.startTime = 0L;
        this.duration = Duration.ZERO;
    }

    @Override
    public String toString() {
        return "Shield[start: " + startTime + ", duration: " + duration + ']';
    }
}
