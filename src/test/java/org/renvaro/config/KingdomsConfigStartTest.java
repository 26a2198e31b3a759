/*
 * Starts and shuts down a StandInServer twice on the same folder. The first run checks that the
 * written config.yml equals the bundled text. The second checks that an edited value is read back
 * on the next start.
 */
package org.renvaro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;
import org.renvaro.BundledConfig;

class KingdomsConfigStartTest {
    private static void start(Path folder) throws Exception {
        // The output is discarded because only the config file and value are checked.
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(OutputStream.nullOutputStream(), true));
        try {
            server.start();
        } finally {
            // Shutting down in finally lets the second start reuse the folder even if the first
            // failed.
            server.shutdown();
        }
    }

    @Test
    void writesTheDefaultsAtTheFirstStartAndReadsAChangedValueBack(@TempDir Path folder) throws Exception {
        Path config = folder.resolve("plugins/Kingdoms/config.yml");
        start(folder);

        String bundled = BundledConfig.read();
        assertEquals(bundled, Files.readString(config));
        assertTrue(KingdomsConfig.UPDATES_CHECK.getBoolean());

        // Every occurrence of "check: true" is replaced; the test expects UPDATES_CHECK to read
        // false after the restart.
        Files.writeString(config, bundled.replace("check: true", "check: false"));
        start(folder);
        assertFalse(KingdomsConfig.UPDATES_CHECK.getBoolean());
    }
}
