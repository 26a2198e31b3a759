/*
 * Adds a time limit to a visualizer: start runs the base start and then schedules one delayed stop
 * on the scheduler's sync side after the duration. A stop before that cancels the pending expiry
 * first, so it never fires later.
 */
package org.renvaro.utils.display.visualizer;

import java.time.Duration;
import java.util.Objects;

import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.scheduler.ScheduledTask;
import org.renvaro.utils.display.visualizer.visibility.VisibilityStrategy;

/**
 * A visualizer that stops by itself once its duration has passed since it started.
 */
public abstract class TemporaryVisualizer extends Visualizer {
    private final Duration duration;
    private ScheduledTask expiry;

    protected TemporaryVisualizer(VisibilityStrategy visibilityStrategy, Duration duration, MessagePlaceholderProvider messageContext) {
        super(visibilityStrategy, messageContext);
        this.duration = Objects.requireNonNull(duration);
    }

    @Override
    public void start() {
        super.start();
        expiry = Kingdoms.taskScheduler().sync().delayed(duration, this::stop);
    }

    @Override
    public void stop() {
        // Cleared so a repeated stop does not cancel the same task again.
        if (expiry != null) {
            expiry.cancel();
            expiry = null;
        }
        super.stop();
    }
}
