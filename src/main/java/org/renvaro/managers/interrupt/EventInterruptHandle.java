package org.renvaro.managers.interrupt;

/**
 * Something to stop when a watched event happens, e.g. a GUI to close when the player it shows
 * leaves their kingdom. A handle is used once: it is done after it was interrupted or cancelled.
 */
public interface EventInterruptHandle {
    /**
     * Stops what the handle guards. Afterwards isActive is false.
     */
    void interrupt();

    /**
     * Whether it still waits to be interrupted.
     */
    boolean isActive();
}
