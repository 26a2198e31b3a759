package org.renvaro.utils.time.internal;

import java.time.Duration;

/**
 * Durations counted in server ticks of 50 ms.
 */
public final class TickDuration {
    /**
     * Every tick conversion in TimeUtils goes through this value.
     */
    public static final Duration ONE = Duration.ofMillis(50);

    private TickDuration() {}
}
