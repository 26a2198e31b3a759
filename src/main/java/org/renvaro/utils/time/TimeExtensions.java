package org.renvaro.utils.time;

import java.time.Duration;

public final class TimeExtensions {
    private TimeExtensions() {}

    /** Returns the duration, or throws if it is negative. */
    public static Duration assertPositive(Duration duration) {
        // Zero passes; only a negative duration is refused.
        if (duration.isNegative()) throw new IllegalArgumentException("Duration must not be negative: " + duration);
        return duration;
    }
}
