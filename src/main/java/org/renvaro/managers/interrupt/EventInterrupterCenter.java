/*
 * Routes two plugin events to their interrupters: a player leaving their kingdom triggers the
 * handles watching that player, and a kingdom's disband triggers those watching that kingdom.
 * Callers reach the one shared instance through get() and register handles with watch on the
 * matching interrupter. Both events are heard at MONITOR priority and skipped when cancelled, so a
 * cancelled leave or disband interrupts nothing.
 */
package org.renvaro.managers.interrupt;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.members.KingdomLeaveEvent;

/**
 * The events that handles can wait for: a player leaving their kingdom, a kingdom being disbanded.
 */
public final class EventInterrupterCenter implements Listener {
    private static final EventInterrupterCenter INSTANCE = new EventInterrupterCenter();

    private final EventInterrupter<KingdomPlayer> kingdomLeave = new EventInterrupter<>();
    private final EventInterrupter<Kingdom> kingdomDisband = new EventInterrupter<>();

    private EventInterrupterCenter() {}

    public static EventInterrupterCenter get() {
        return INSTANCE;
    }

    public EventInterrupter<KingdomPlayer> getKingdomLeaveEvent() {
        return kingdomLeave;
    }

    public EventInterrupter<Kingdom> getKingdomDisbandEvent() {
        return kingdomDisband;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLeave(KingdomLeaveEvent event) {
        // trigger drops the player's whole watcher list before interrupting, so a handle fires at
        // most once per watch call.
        kingdomLeave.trigger(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDisband(KingdomDisbandEvent event) {
        kingdomDisband.trigger(event.getKingdom());
    }
}
