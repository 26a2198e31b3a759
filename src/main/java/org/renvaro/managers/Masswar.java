package org.renvaro.managers;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import org.bukkit.Bukkit;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.events.masswar.MassWarEndEvent;
import org.renvaro.events.masswar.MassWarStartEvent;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.scheduler.ScheduledTask;

/**
 * The mass war: a period in which every kingdom may invade any other. When enabled in config.yml it starts
 * every {@code masswar.interval} after the start and lasts {@code masswar.duration}.
 */
public final class Masswar {
    private static final Masswar INSTANCE = new Masswar();

    private volatile boolean running;
    /** When the running mass war stops, or when the next one starts (epoch millis; 0 when none is planned). */
    private volatile long stopsAt, nextStart;
    private ScheduledTask checks;

    private Masswar() {
    }

    public static Masswar getInstance() {
        return INSTANCE;
    }

    /** Plans the mass wars that config.yml asks for; nothing when disabled or without an interval. */
    public synchronized void schedule() {
        // Cancels the earlier checker so that two never run at once.
        if (checks != null) checks.cancel();
        checks = null;
        nextStart = 0;
        long interval = KingdomsConfig.Masswar.INTERVAL.getManager().getTimeMillis();
        if (!KingdomsConfig.Masswar.ENABLED.getManager().getBoolean() || interval <= 0) return;

        // The first mass war comes one full interval after this call: with a 2-hour interval,
        // scheduling at 12:00 starts it at 14:00.
        nextStart = System.currentTimeMillis() + interval;
        // Checked once a second, so starts and stops can be up to about a second late.
        checks = Kingdoms.taskScheduler().sync().repeating(Duration.ofSeconds(1), Duration.ofSeconds(1), this::check);
    }

    /** Starts or stops the mass war when its time comes. */
    private void check() {
        long now = System.currentTimeMillis();
        // While a war runs, starts are not checked. If a war outlasts the interval, the next one
        // starts at the first check after it stops.
        if (running && now >= stopsAt) stop();
        else if (!running && nextStart > 0 && now >= nextStart) {
            // Counted from now, not from the missed start, so late checks push later wars back
            // rather than catching up.
            nextStart = now + KingdomsConfig.Masswar.INTERVAL.getManager().getTimeMillis();
            start(Duration.ofMillis(KingdomsConfig.Masswar.DURATION.getManager().getTimeMillis()));
        }
    }

    /** Starts a mass war that lasts as long as given; nothing when one is running. */
    public synchronized void start(Duration duration) {
        if (running) return;
        running = true;
        stopsAt = System.currentTimeMillis() + duration.toMillis();
        KLogger.info("Masswar has started for " + duration);
        Bukkit.getPluginManager().callEvent(new MassWarStartEvent());
    }

    /** Stops the running mass war; nothing when none is running. */
    public synchronized void stop() {
        if (!running) return;
        running = false;
        stopsAt = 0;
        KLogger.info("Masswar has ended");
        Bukkit.getPluginManager().callEvent(new MassWarEndEvent());
    }

    public boolean isRunning() {
        // Also reads the clock, so this is false once stopsAt has passed, even before the next
        // check stops the war.
        return running && System.currentTimeMillis() < stopsAt;
    }

    /** Whether a mass war is running, as last set, without looking at the clock (for checks made often). */
    public boolean unsafeIsRunning() {
        return running;
    }

    /** How long the running mass war has left; zero when none is running. */
    public Duration getTimeLeftUntilStop() {
        // Clamped at zero for the moment between stopsAt and the check that stops the war.
        return running ? Duration.ofMillis(Math.max(0, stopsAt - System.currentTimeMillis())) : Duration.ZERO;
    }

    /** How long until the next mass war starts, in the unit given; 0 when none is planned. */
    public long untilNextChecks(ChronoUnit unit) {
        long next = nextStart;
        if (next <= 0) return 0;
        // Integer division rounds down: 90 seconds left in MINUTES gives 1.
        return Math.max(0, next - System.currentTimeMillis()) / unit.getDuration().toMillis();
    }
}
