package org.renvaro.utils.cooldown;

/**
 * One running cooldown: how long it lasts and when it started, both in milliseconds.
 */
public class CooldownContainer {
    /**
     * The length of the cooldown.
     */
    protected final long time;
    /**
     * When the cooldown started, as {@link System#currentTimeMillis()}.
     */
    protected final long start;

    /**
     * No bounds are checked; a time of 0 or less is treated as already finished.
     */
    public CooldownContainer(long time, long start) {
        this.time = time;
        this.start = start;
    }
}
