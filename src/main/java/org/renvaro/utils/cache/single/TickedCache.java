package org.renvaro.utils.cache.single;

import java.util.Optional;

/**
 * Holds one value for a number of server ticks (50 ms each) after it was set.
 */
public final class TickedCache<T> {
    private static final long MILLIS_PER_TICK = 50;

    private final long expirationTicks;
    private T value;
    private long setAt;

    /**
     * @param expirationTicks how many ticks a set value stays valid.
     */
    public TickedCache(long expirationTicks) {
        this.expirationTicks = expirationTicks;
    }

    public void set(T value) {
        this.value = value;
        // Wall time, not counted server ticks, so a lagging server still expires the value after
        // the same milliseconds.
        this.setAt = System.currentTimeMillis();
    }

    /**
     * Ticks passed since the value was last set.
     */
    public long getPassedTicks() {
        // Whole ticks, rounded down: 120 ms is 2 ticks.
        return (System.currentTimeMillis() - setAt) / MILLIS_PER_TICK;
    }

    /**
     * @return the value, or empty if none was set or it has been held for the expiration ticks.
     */
    public Optional<T> getIfNotExpired() {
        // Setting null empties the cache. With 0 expiration ticks, a value is never returned.
        if (value == null || getPassedTicks() >= expirationTicks) return Optional.empty();
        return Optional.of(value);
    }
}
