/*
 * Keeps a cooldown per key that also carries a value, stored as a TimedValue holding a duration in
 * milliseconds and a start timestamp. add refuses a key while its cooldown runs. getTimeLeft
 * computes the remaining time and lazily removes expired entries, which is how isInCooldown and
 * add see an expiry.
 */
package org.renvaro.utils.cooldown;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ContainedCooldown<T, C> {
    private final Map<T, TimedValue<C>> entries;

    public ContainedCooldown() {
        this(new HashMap<>());
    }

    public ContainedCooldown(Map<T, TimedValue<C>> entries) {
        this.entries = entries;
    }

    public boolean add(T item, long time, C value) {
        return add(item, time, value, TimeUnit.MILLISECONDS);
    }

    public boolean add(T item, long time, C value, TimeUnit unit) {
        if (isInCooldown(item)) return false;
        entries.put(item, new TimedValue<>(unit.toMillis(time), System.currentTimeMillis(), value));
        return true;
    }

    public boolean isInCooldown(T item) {
        return getTimeLeft(item) != 0;
    }

    public C stop(T item) {
        TimedValue<C> entry = entries.remove(item);
        if (entry == null) return null;
        return entry.value;
    }

    /**
     * Expiry is not checked here, so an expired entry still yields its value until getTimeLeft or
     * stop removes it.
     */
    public C get(T item) {
        TimedValue<C> entry = entries.get(item);
        if (entry == null) return null;
        return entry.value;
    }

    /**
     * Gets the time left in milliseconds
     * before it finishes the cooldown.
     *
     * @param item the item to check
     * @return Time left in milliseconds.
     * 0 if it's not part of the cooldown container
     */
    public long getTimeLeft(T item) {
        TimedValue<C> container;
        if ((container = entries.get(item)) == null) return 0;

        final long now;
        final long spent;
        // Example: time 5000 and start 1000 give 3000 left at now 3000; at now 6000 spent equals
        // time, so the entry is dropped and 0 returned. A time of 0 expires on first check.
        if ((spent = (now = System.currentTimeMillis()) - container.start) >= container.time) {
            stop(item);
            return 0;
        }

        return container.time - spent;
    }
}
