/*
 * Checks the cooldown, UUID and cached-supplier utilities, with one nested class each. Cooldowns
 * and the supplier run against real time with short sleeps. A 100 ms span is waited out with 150
 * ms, which leaves a margin for the scheduler.
 */
package org.renvaro.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.renvaro.utils.cache.single.ExpirableCachedSupplier;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.internal.MalformedUUIDException;
import org.renvaro.utils.internal.uuid.FastUUID;

/**
 * The rules of the small utilities that commands, confirmations and the addon list rest on.
 */
class UtilityRulesTest {
    @Nested
    class Cooldowns {
        @Test
        void aRunningCooldownRefusesANewOneAndEndsAfterItsTime() throws InterruptedException {
            Cooldown<String> cooldown = new Cooldown<>();
            // add gives false when it starts a cooldown and true when one is already running.
            assertFalse(cooldown.add("alex", 100, TimeUnit.MILLISECONDS));
            // The 5 s request must not replace the running 100 ms one. The zero time left after
            // the sleep proves this, since a replaced span would still have seconds to go.
            assertTrue(cooldown.add("alex", 5, TimeUnit.SECONDS), "a running cooldown is already waiting and is not replaced");
            assertTrue(cooldown.isInCooldown("alex"));

            Thread.sleep(150);
            // Once the span has passed, the time left is 0 rather than a negative number.
            assertEquals(0, cooldown.getTimeLeft("alex"));
            assertFalse(cooldown.add("alex", Duration.ofSeconds(5)), "an expired cooldown starts again");
        }

        @Test
        void stoppingEndsTheCooldownAtOnce() {
            Cooldown<String> cooldown = new Cooldown<>();
            // The span is long enough that only stop can end it while the test runs.
            cooldown.add("alex", 10_000);
            cooldown.stop("alex");
            assertFalse(cooldown.isInCooldown("alex"));
        }
    }

    @Nested
    class UUIDs {
        @Test
        void parsesWhatUUIDFormats() {
            UUID id = UUID.randomUUID();
            // The lower-case text and its upper-case copy must both parse to the same id, so hex
            // digits are read in either case.
            assertEquals(id, FastUUID.fromString(id.toString()));
            assertEquals(id, FastUUID.fromString(id.toString().toUpperCase()));
        }

        @Test
        void rejectsMalformedText() {
            // A missing group, a wrong separator and a non-hex digit must each throw
            // MalformedUUIDException.
            assertThrows(MalformedUUIDException.class, () -> FastUUID.fromString("123e4567-e89b-12d3-a456"));
            assertThrows(MalformedUUIDException.class, () -> FastUUID.fromString("123e4567+e89b-12d3-a456-426614174000"));
            assertThrows(MalformedUUIDException.class, () -> FastUUID.fromString("123e4567-e89b-12d3-a456-42661417400g"));
        }

        @Test
        void uniqueRandomUUIDSkipsTakenIds() {
            AtomicInteger asked = new AtomicInteger();
            // The predicate reports whether a candidate is taken. It answers true for calls 1 and
            // 2 (both below 3) and false for call 3, so exactly three candidates are drawn and the
            // third is returned.
            UUID id = FastUUID.uniqueRandomUUID("Realm", candidate -> asked.incrementAndGet() < 3);
            assertEquals(3, asked.get());
            // Version 4 is the randomly generated UUID kind.
            assertEquals(4, id.version());
        }
    }

    @Nested
    class Caches {
        @Test
        void expirableSupplierAsksAgainOnlyAfterExpiring() throws InterruptedException {
            AtomicInteger calls = new AtomicInteger();
            // The supplier counts its own calls, so each returned value shows how many times it
            // was asked.
            ExpirableCachedSupplier<Integer> supplier = ExpirableCachedSupplier.of(Duration.ofMillis(100), calls::incrementAndGet);
            assertEquals(1, supplier.get());
            // A second get within 100 ms returns the cached 1 without asking again.
            assertEquals(1, supplier.get());

            Thread.sleep(150);
            // After 150 ms the value has expired, so the supplier asks again and gets 2.
            assertEquals(2, supplier.get());
        }
    }
}
