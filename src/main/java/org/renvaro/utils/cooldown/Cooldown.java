package org.renvaro.utils.cooldown;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Per-key cooldowns, e.g. one per player. Expired entries are only removed lazily, when their
 * time left is checked.
 */
public class Cooldown<T> {
    /**
     * A concurrent map, so keys can be checked and stopped from different threads.
     */
    private final Map<T, CooldownContainer> entries = new ConcurrentHashMap<>();

    /**
     * Starts a cooldown of the given milliseconds.
     *
     * @return true, changing nothing, if the key is still in a running cooldown; false when the
     * cooldown has just been started.
     */
    public boolean add(T item, long millis) {
        // True means the key is still blocked.
        return add(item, millis, TimeUnit.MILLISECONDS);
    }

    public boolean add(T item, long time, TimeUnit unit) {
        // A running entry is never replaced, so its start time stays as it was. An expired entry
        // is evicted by this check, so adding it again starts a new one.
        if (isInCooldown(item)) return true;
        entries.put(item, new CooldownContainer(unit.toMillis(time), System.currentTimeMillis()));
        return false;
    }

    public boolean add(T item, Duration duration) {
        // Duration.toMillis throws ArithmeticException for durations too long for a long of
        // milliseconds.
        return add(item, duration.toMillis(), TimeUnit.MILLISECONDS);
    }

    public boolean isInCooldown(T item) {
        // A zero or negative length is never active, since getTimeLeft counts it as finished at
        // once.
        return getTimeLeft(item) != 0;
    }

    /**
     * Ends the key's cooldown early.
     *
     * @return whether it had one.
     */
    public boolean stop(T item) {
        return entries.remove(item) != null;
    }

    /**
     * @return the milliseconds left until the key's cooldown ends, or 0 if it has none.
     */
    public long getTimeLeft(T item) {
        CooldownContainer container;
        if ((container = entries.get(item)) == null) return 0;

        // Elapsed time equal to the duration counts as finished, so a zero-length cooldown is
        // never reported as active.
        long spent = System.currentTimeMillis() - container.start;
        if (spent >= container.time) {
            // This removes only this exact entry, so an entry put in the meantime is kept.
            entries.remove(item, container);
            return 0;
        }

        // For example, a 5000 ms cooldown started 1200 ms ago gives 3800.
        return container.time - spent;
    }
}
