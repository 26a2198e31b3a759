/*
 * Checks that hasPermission follows the default each permission was registered with: an
 * operator-only permission is refused before setOp and granted after, while a default-false one is
 * refused even to an operator until the bypass argument is passed.
 */
package org.renvaro.permissions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class KingdomsDefaultPluginPermissionTest {
    @Test
    void aPlayerHoldsThePermissionsAsTheirRegisteredDefaultSays(@TempDir Path folder) throws Exception {
        // Output goes to a buffer that is never read; it is only kept off the console.
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(new ByteArrayOutputStream(), true));
        try {
            // start is inside try, so shutdown runs even if start fails.
            server.start();
            Player alex = server.join("alex");
            assertFalse(KingdomsDefaultPluginPermission.COMMAND_HOME_OTHERS.hasPermission(alex));

            alex.setOp(true);
            // Default OP: operators hold it; default FALSE: not even operators, unless they bypass.
            assertTrue(KingdomsDefaultPluginPermission.COMMAND_HOME_OTHERS.hasPermission(alex));
            assertFalse(KingdomsDefaultPluginPermission.LAND_BUILD_PLACE.hasPermission(alex));
            // The two-argument call grants the permission that the one-argument call just refused.
            assertTrue(KingdomsDefaultPluginPermission.LAND_BUILD_PLACE.hasPermission(alex, true));
        } finally {
            server.shutdown();
        }
    }
}
