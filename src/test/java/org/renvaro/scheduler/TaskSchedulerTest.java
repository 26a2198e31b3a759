/*
 * Checks Kingdoms.taskScheduler on a running server: a sync delayed task and an async repeating
 * one. Latches and atomics carry results from the task's thread back to the test thread, where
 * they are asserted. Each test gets its own server with discarded output, started and stopped
 * around it.
 */
package org.renvaro.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.main.Kingdoms;

import standin.server.StandInServer;

class TaskSchedulerTest {
    private StandInServer server;

    @BeforeEach
    void start(@TempDir Path folder) throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        server.start();
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void delayedSyncTaskRunsOnTheMainThreadAfterItsDelayAndNotBefore() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        AtomicLong ranAfter = new AtomicLong();
        AtomicBoolean onMainThread = new AtomicBoolean();
        // The clock starts before scheduling, so the time measured covers the whole delay.
        long start = System.nanoTime();
        Kingdoms.taskScheduler().sync().delayed(Duration.ofMillis(300), () -> {
            ranAfter.set(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
            onMainThread.set(Bukkit.isPrimaryThread());
            ran.countDown();
        });

        // 150 ms is half the 300 ms delay: a task that ran without waiting would count down first
        // and fail this.
        assertFalse(ran.await(150, TimeUnit.MILLISECONDS), "ran before its delay");
        assertTrue(ran.await(2, TimeUnit.SECONDS), "never ran");
        // The elapsed time is taken inside the task, so it must be at least the full 300 ms.
        assertTrue(ranAfter.get() >= 300, "ran after " + ranAfter.get() + " ms");
        assertTrue(onMainThread.get());
    }

    @Test
    void repeatingTaskRepeatsUntilCancelled() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch thirdRun = new CountDownLatch(3);
        Kingdoms.taskScheduler().async().repeating(Duration.ZERO, Duration.ofMillis(50), task -> {
            // The third run cancels its own task through the handle it is given.
            if (runs.incrementAndGet() == 3) task.cancel();
            thirdRun.countDown();
        });

        assertTrue(thirdRun.await(2, TimeUnit.SECONDS), "repeated only " + runs.get() + " times");
        // 300 ms is six 50 ms periods, so runs still going after the cancel would push the count
        // past 3.
        Thread.sleep(300);
        assertEquals(3, runs.get());
    }
}
