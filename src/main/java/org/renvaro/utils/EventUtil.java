package org.renvaro.utils;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public final class EventUtil {
    private EventUtil() {}

    /**
     * Cancels the event and then calls it, so listeners learn of something that was refused.
     */
    public static <T extends Event & Cancellable> void cancelAndCall(T event) {
        event.setCancelled(true);
        // The event's state after the call is never read, so a listener that uncancels it has no
        // effect here.
        Bukkit.getPluginManager().callEvent(event);
    }
}
