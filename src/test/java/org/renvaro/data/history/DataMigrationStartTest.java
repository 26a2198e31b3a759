/*
 * Checks that a JSON store marked at data version 0 is migrated at the first start only. start
 * runs one start in the folder with a fresh log, lets alex run one command and returns that
 * start's log. Two further starts must show no conversion and must still report one land in the
 * statistics. Exactly one data-conversion backup must exist at the end.
 */
package org.renvaro.data.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.utils.fs.FSUtil;

import standin.server.StandInServer;

/**
 * A store at data version 0 is migrated at one start only: the next starts find the latest version in globals.yml,
 * so they neither migrate it again nor save the kingdoms' statistics back empty.
 */
class DataMigrationStartTest {
    private static String start(Path folder, String command) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        try {
            server.start();
            server.dispatchCommand(server.join("alex"), command);
        } finally {
            server.shutdown();
        }
        return out.toString();
    }

    @Test
    void aStoreAtVersion0IsMigratedOnceAndKeepsItsStatistics(@TempDir Path folder) throws Exception {
        BundledConfig.write(folder, config -> config.replace("  type: H2", "  type: JSON"));
        Path pluginFolder = folder.resolve("plugins/Kingdoms");
        Files.writeString(pluginFolder.resolve("globals.yml"), "data-version: 0\n");

        String migrated = start(folder, "k create Rome");
        assertTrue(migrated.contains("Data migration done"), migrated);
        // Two restarts, not one: a version or statistics stored badly by the first restart only
        // shows on the second.
        for (int restart = 0; restart < 2; restart++) {
            String next = start(folder, "k statistics");
            assertFalse(next.contains("Data Conversion"), next);
            assertTrue(next.contains("kingdoms:LANDS_TOTAL [hover: 1]"), next);
        }
        // A single "data-conversion-" backup shows the migration ran on one start only.
        assertEquals(1, FSUtil.getFiles(pluginFolder.resolve("backups")).stream()
                .filter(path -> path.getFileName().toString().startsWith("data-conversion-")).count());
    }
}
