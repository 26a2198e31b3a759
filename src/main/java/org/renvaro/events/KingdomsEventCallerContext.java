package org.renvaro.events;

/**
 * Lets the caller of an action see the event before it is fired, e.g. to silence it.
 *
 * @param <E> the event fired by the action.
 */
@FunctionalInterface
public interface KingdomsEventCallerContext<E extends KingdomsEvent> {
    /**
     * Called with the event before it is fired.
     */
    void precall(E event);
}
