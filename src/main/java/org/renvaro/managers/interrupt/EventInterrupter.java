package org.renvaro.managers.interrupt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handles waiting for one kind of event, by the object the event is about (a player, a
 * kingdom...).
 */
public final class EventInterrupter<K> {
    /**
     * A plain HashMap, so every access happens while holding this object's lock.
     */
    private final Map<K, List<EventInterruptHandle>> watchers = new HashMap<>();

    /**
     * Interrupts the handle when the event happens for the key.
     */
    public synchronized void watch(K key, EventInterruptHandle handle) {
        // Each watch first drops finished handles and empty lists, so keys whose event never comes
        // don't keep handles forever.
        watchers.values().forEach(handles -> handles.removeIf(h -> !h.isActive()));
        watchers.values().removeIf(List::isEmpty);
        watchers.computeIfAbsent(key, k -> new ArrayList<>()).add(handle);
    }

    /**
     * Interrupts every active handle watching the key, once.
     */
    public void trigger(K key) {
        List<EventInterruptHandle> handles;
        synchronized (this) {
            // Handles are removed under the lock but interrupted outside it. A handle that watches
            // again while being interrupted goes into a new list, fired by the next trigger.
            handles = watchers.remove(key);
        }
        if (handles == null) return;
        for (EventInterruptHandle handle : handles) {
            if (handle.isActive()) handle.interrupt();
        }
    }
}
