/*
 * Starts the server in a temporary folder and checks that the loaded plug-in is the Kingdoms
 * singleton, that it is enabled, reports ENABLED and uses plugins/Kingdoms as its data folder.
 * After shutdown its state must be DISABLED and the output must hold the enable line.
 */
package org.renvaro.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class KingdomsStartTest {
    @Test
    void startsInTheServerAndReachesItsEnabledState(@TempDir Path folder) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        try {
            Plugin plugin = server.start();
            assertSame(Kingdoms.get(), plugin);
            assertTrue(plugin.isEnabled());
            assertEquals(PluginState.ENABLED, Kingdoms.get().getState());
            assertEquals(folder.resolve("plugins/Kingdoms").toFile(), plugin.getDataFolder());
        } finally {
            server.shutdown();
        }
        // Kingdoms.get() still returns the plug-in after shutdown, so its final state can be read
        // here.
        assertEquals(PluginState.DISABLED, Kingdoms.get().getState());
        assertTrue(out.toString().contains("Kingdoms v1.0.0 has been enabled."), out.toString());
    }
}
