/*
 * Writes timestamped log entries to a daily file in the logs folder under the plugin data folder,
 * with the file named by the date in the server time zone. The single shared instance opens its
 * writer lazily on the first write. That same step starts drainQueue on a single-threaded
 * processor, which runs the work handed to submit. A static block rotates files at the next day
 * boundary and every 24 hours after, closing the current file and opening the new day's one. stop
 * sets the closing flag, closes the file and shuts down both threads.
 */
package org.renvaro.managers.logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.renvaro.main.Kingdoms;
import org.renvaro.managers.daily.TimeZoneHandler;
import org.renvaro.scheduler.SingleThreadedProcessor;
import org.renvaro.utils.cache.caffeine.CacheHandler;
import org.renvaro.utils.internal.stacktrace.StackTraces;
import org.renvaro.utils.time.TimeUtils;

public final class KingdomsLogger {
    private static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Path logDirectory = Kingdoms.get().getDataFolder().toPath().resolve("logs");
    private static final KingdomsLogger instance = new KingdomsLogger();
    private static final ScheduledExecutorService scheduler = CacheHandler.newScheduler();

    static {
        // The static block runs after all four static fields are set, so the rotation task can use
        // instance and scheduler. The first rotation waits until the next day in the server time
        // zone.
        Duration untilNextDay = TimeUtils.getTimeUntilTomrrow(TimeZoneHandler.SERVER_TIME_ZONE);
        scheduler.scheduleAtFixedRate(() -> {
            instance.closeWriter();
            var filePath = createParentDirectories(logDirectory.resolve(instance.buildFilePath()));
            instance.setupWriter(filePath);
        }, untilNextDay.toMillis(), TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS);
    }


    private BufferedWriter writer;
    /**
     * Written by stop and read by the drain thread; volatile makes the change visible to the
     * loop's next check.
     */
    private volatile boolean closing = false;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final SingleThreadedProcessor queue = new SingleThreadedProcessor("KingdomsX Log Files");

    public static KingdomsLogger getMain() {
        return instance;
    }

    private static Path createParentDirectories(Path filePath) {
        try {
            Files.createDirectories(filePath.getParent());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }

    private static String timestamp() {
        return '[' + TimeUtils.TIME_FORMAT.format(ZonedDateTime.now(TimeZoneHandler.SERVER_TIME_ZONE)) + ']';
    }

    private void ensureWriter() {
        if (writer == null) {
            var initialFilePath = logDirectory.resolve(buildFilePath());
            setupWriter(initialFilePath);
            // The drain loop is started only here, so tasks queued by submit wait until a direct
            // write has opened the file.
            queue.execute(this::drainQueue);
        }
    }

    public final void flush() {
        if (writer == null) return;
        try {
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setupWriter(Path filePath) {
        BufferedWriter w;
        try {
            createParentDirectories(filePath);
            // APPEND keeps earlier entries when the same day's file is opened again, as after a
            // restart on the same day.
            w = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the writer becomes null. newLine and log(String, boolean) then return
            // without writing, and the next write call tries to open the file again.
            w = null;
        }
        this.writer = w;
    }

    private void drainQueue() {
        while (!closing) {
            try {
                var task = tasks.take();
                task.run();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            } catch (Throwable throwable) {
                // Any error from a task, other than an interrupt, is rethrown wrapped. This leaves
                // the loop and skips the final drain below.
                throw new RuntimeException("Error while writing logs", throwable);
            }
        }

        try {
            // Once closing is set, the remaining tasks run one by one with a flush after each, and
            // each poll waits at most 100 ms.
            while (!tasks.isEmpty()) {
                var nextTask = tasks.poll(100, TimeUnit.MILLISECONDS);
                if (nextTask != null) {
                    nextTask.run();
                    writer.flush();
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void submit(Consumer<KingdomsLogger> log) {
        Objects.requireNonNull(log, "log");
        // The queue is unbounded, so offer always accepts. The consumer runs later on the drain
        // thread, receiving this logger.
        tasks.offer(() -> log.accept(this));
    }

    public final KingdomsLogger newLine() {
        ensureWriter();
        if (writer == null) return this;
        try {
            writer.newLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return this;
    }

    public final KingdomsLogger log(String log) {
        return log(log, false);
    }

    public final KingdomsLogger log(String log, boolean printStacktrace) {
        ensureWriter();
        if (writer == null) return this;

        try {
            // With printStacktrace, the entry is framed by dashed lines, with the indented stack
            // trace between the message and the closing line.
            if (printStacktrace) {
                writer.write("----------------------------------------------------------");
                writer.newLine();
            }

            writer.write(timestamp() + ' ' + log);

            if (printStacktrace) {
                writer.newLine();
                writer.write("    " + StackTraces.stacktrace(1));
                writer.write("----------------------------------------------------------");
                writer.newLine();
            }

            writer.newLine();
            writer.flush(); // Flush after every entry.
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return this;
    }

    /**
     * Returns the same throwable, so a call can be used directly in a throw statement.
     */
    public final <E extends Throwable> E log(E throwable) {
        ensureWriter();

        try {
            writer.write(timestamp() + ' ');
            throwable.printStackTrace(new PrintWriter(writer));
            writer.write("----------------------------------------------------------");
            writer.newLine();
            writer.flush();
        } catch (Throwable copy) {
            copy.printStackTrace();
        }

        return throwable;
    }

    public final String buildFilePath() {
        // Formats the current date in the server zone with the yyyy-MM-dd pattern and adds the
        // .log suffix. The first write and each rotation both use this name.
        return ZonedDateTime.now(TimeZoneHandler.SERVER_TIME_ZONE).format(dateFormat) + ".log";
    }

    private void closeWriter() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The daily rotation only closes the file, and submitted tasks are drained into the next one;
     * stopping also ends the drain.
     */
    public static void stop() {
        instance.closing = true;
        instance.closeWriter();
        instance.queue.shutdown();
        scheduler.shutdownNow();
    }
}
