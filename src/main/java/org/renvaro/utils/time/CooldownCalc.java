package org.renvaro.utils.time;

/**
 * Tells whether a cooldown that began when an event occurred has run out yet, and how much is left.
 * Times are in milliseconds.
 */
public final class CooldownCalc {
    private long cooldown;
    private long eventOccurrenceTime;

    public CooldownCalc cooldown(long cooldown) {
        this.cooldown = cooldown;
        return this;
    }

    /** The cooldown; null for none. */
    public CooldownCalc cooldown(java.time.Duration cooldown) {
        // Durations below one millisecond count as zero.
        return cooldown(cooldown == null ? 0 : cooldown.toMillis());
    }

    /** The epoch time at which the event occurred. */
    public CooldownCalc eventOccurrenceTime(long eventOccurrenceTime) {
        this.eventOccurrenceTime = eventOccurrenceTime;
        return this;
    }

    public long getTimeRemaining() {
        // Never negative. For example, an event at 1000 with cooldown 500, checked at 1200, leaves
        // 300. With the default cooldown of 0, nothing remains once the event time has passed.
        return Math.max(0, eventOccurrenceTime + cooldown - System.currentTimeMillis());
    }

    public boolean isInCooldown() {
        return getTimeRemaining() > 0;
    }
}
