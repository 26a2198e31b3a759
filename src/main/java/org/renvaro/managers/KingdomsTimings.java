/*
 * Records millisecond timestamps of plugin activity into the shared static TIMINGS map, keyed by a
 * caller object or a label, to show how often each part runs. Nothing is recorded until enable()
 * is called. enable() sets the start time and registers one listener instance, whose MONITOR
 * handlers log joins, quits, world and land changes, turret activations, GUI opens and batch land
 * loads under fixed labels. getAverageTimesPerMinute turns one recorded list into a rate.
 */
package org.renvaro.managers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.renvaro.events.general.KingdomGUIOpenEvent;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.events.lands.AsyncBatchLandLoadEvent;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.internal.jdk.Java10;

/**
 * For timing parts of the plugin and finding bottlenecks.
 */
public final class KingdomsTimings implements Listener {
    /**
     * Each list keeps timestamps in arrival order and holds at most 10001 of them.
     */
    public static final Map<Object, LinkedList<Long>> TIMINGS = new ConcurrentHashMap<>();
    private static boolean enabled = false, registered = false;
    private static long startTime;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Averages the gaps between consecutive timestamps using integer division in milliseconds,
     * then returns how many such gaps fit in a minute. For [1000, 1500, 2500] the gaps are 500 and
     * 1000, the average is 750, and the result is 80.0. Fewer than two entries return 0, and
     * identical timestamps give an average of 0 and an infinite result.
     */
    public static double getAverageTimesPerMinute(List<Long> timings) {
        if (timings.size() <= 1) return 0;

        var last = (Long) null;
        var diffs = new ArrayList<Long>(timings.size());

        for (var timing : timings) {
            if (last != null) {
                diffs.add(Math.abs(timing - last));
            }
            last = timing;
        }

        var avg = diffs.stream().mapToLong(Long::longValue).sum() / diffs.size();
        double timesPerMinute = (60 * 1000D) / avg;
        return timesPerMinute;
    }

    /**
     * Calling this again restarts startTime, but the listener is registered only once and recorded
     * timings are kept.
     */
    public static void enable() {
        enabled = true;
        startTime = System.currentTimeMillis();

        if (!registered) {
            Bukkit.getPluginManager().registerEvents(new KingdomsTimings(), Kingdoms.get());
            registered = true;
        }
    }

    public static long getStarted() {
        return startTime;
    }

    private static void recordTiming(Object caller) {
        var timings = TIMINGS.computeIfAbsent(caller, key -> new LinkedList<>());
        // Once a list exceeds 10000 entries, the oldest is dropped before the new one is added.
        if (timings.size() > 10000) timings.removeFirst();
        timings.add(System.currentTimeMillis());
    }

    public static void addTiming() {
        if (!enabled) return;

        // Keys the entry by whatever Java10.getMethodOfCaller(2) returns for this call.
        var method = Java10.getMethodOfCaller(2);
        recordTiming(method);
    }

    public static void addTiming(Object caller) {
        if (!enabled) return;
        recordTiming(caller);
    }

    /**
     * Both moveToAnotherChunk overloads count under separate labels.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void moveToAnotherChunk(AsyncBatchLandLoadEvent event) {
        addTiming("AsyncBatchLandLoadEvent");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void moveToAnotherChunk(LandChangeEvent event) {
        addTiming("Changed Land");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void changeWorlds(PlayerChangedWorldEvent event) {
        addTiming("Changed World");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void playerJoined(PlayerJoinEvent event) {
        addTiming("Player Join");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void playerLeft(PlayerQuitEvent event) {
        addTiming("Player Quit");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void turretActivated(TurretActivateEvent event) {
        addTiming("Turret Activation");
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void guiOpened(KingdomGUIOpenEvent event) {
        addTiming("GUI Opened");
    }
}
