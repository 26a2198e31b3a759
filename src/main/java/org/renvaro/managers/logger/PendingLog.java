package org.renvaro.managers.logger;

import org.renvaro.main.Kingdoms;
import org.renvaro.scheduler.ScheduledTask;
import org.renvaro.utils.time.TimeUtils;

/**
 * Gathers several events into one audit log entry, which is written once no new event came for a
 * while, or at once when the data is saved.
 */
public abstract class PendingLog {
    private ScheduledTask task;
    private Runnable logger;

    /**
     * Writes the entry with the logger after the delay, in place of the one set before.
     */
    public void setTask(long delayTicks, Runnable logger) {
        // Cancelling the earlier timer means each new event pushes the write back by the delay,
        // and only the latest logger runs.
        if (task != null) task.cancel();
        this.logger = logger;
        this.task = Kingdoms.taskScheduler().sync().delayed(TimeUtils.fromTicks(delayTicks), this::logNow);
    }

    /**
     * Writes the entry now, if it's not written yet.
     */
    public void logNow() {
        if (task != null) task.cancel();
        task = null;
        // The logger is cleared before it runs, so a second logNow or a late timer writes nothing.
        // Each entry is written at most once per setTask.
        Runnable logger = this.logger;
        this.logger = null;
        if (logger != null) logger.run();
    }
}
