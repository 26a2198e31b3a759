package org.renvaro.utils.cooldown;

/**
 * Represents an entry of a {@link ContainedCooldown} instance.
 */
final class TimedValue<T> extends CooldownContainer {
    /**
     * Returned by get and stop, and kept until the entry expires or is stopped.
     */
    protected final T value;

    /**
     * @param time  the time for the cooldown for this item
     * @param start the timestamp of when the cooldown started.
     * @param value the value of this entry
     */
    protected TimedValue(long time, long start, T value) {
        super(time, start);
        this.value = value;
    }
}
