package org.renvaro.managers.land.indicator;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.renvaro.scheduler.ScheduledTask;

/**
 * Something shown to one player about the lands around them (e.g. fake blocks on chunk borders)
 * until it is ended, by hand or by its task that ends it after a while.
 */
public class LandIndicator {
    protected final Player player;
    private final ScheduledTask autoEndTask;

    /**
     * @param autoEndTask the task that will end it, cancelled if it is ended earlier; null when it
     *                    stays until ended.
     */
    public LandIndicator(Player player, ScheduledTask autoEndTask) {
        this.player = Objects.requireNonNull(player, "Cannot show indicator to null player");
        this.autoEndTask = autoEndTask;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Stops showing it; subclasses also restore what they showed.
     */
    public void end() {
        // The task is cancelled so it does not end the indicator again later; a permanent
        // indicator has none.
        if (autoEndTask != null) autoEndTask.cancel();
    }
}
