package org.renvaro.managers.daily.elections;

import java.time.Duration;

import org.renvaro.main.Kingdoms;

/**
 * The elections of kingdoms and of nations.
 */
public final class Elections {
    public static final ElectionsManager KINGDOMS = new ElectionsManager("kingdoms", false);
    public static final ElectionsManager NATIONS = new ElectionsManager("nations", true);

    private Elections() {}

    /**
     * Opens and closes the elections on time, checking every minute.
     */
    public static void schedule() {
        // This runs first one minute after scheduling, then every minute on the main thread.
        // Elections open and close up to about a minute late.
        Kingdoms.taskScheduler().sync().repeating(Duration.ofMinutes(1), Duration.ofMinutes(1), () -> {
            KINGDOMS.tick();
            NATIONS.tick();
        });
    }
}
