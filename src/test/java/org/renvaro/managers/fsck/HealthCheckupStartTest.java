/*
 * Breaks records by hand, bypassing the commands, then runs /k admin fsck from the console and
 * reads what it prints. The fsck helper clears the output, dispatches the command and waits for
 * its summary line, so each check sees only the output of one run. The test then runs fix and
 * checks the kingdom's king, the land and a clean final report.
 */
package org.renvaro.managers.fsck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;

import standin.server.StandInServer;

/**
 * {@code /k admin fsck} reports a kingdom whose king is not a member and a land of a missing kingdom; {@code fix}
 * (asked twice) mends both.
 */
class HealthCheckupStartTest {
    @Test
    void reportsAndFixesBrokenRecords(@TempDir Path folder) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        try {
            Player alex = server.join("alex"), bob = server.join("bob");
            server.dispatchCommand(alex, "k create Rome");
            server.dispatchCommand(alex, "k invite bob");
            server.dispatchCommand(bob, "k accept");
            Kingdom rome = Kingdom.getKingdom("Rome");
            Land land = rome.getLands().iterator().next();
            // Takes Alex out of his kingdom while he stays its king, which gives the "king is not
            // a member" case.
            KingdomPlayer.getKingdomPlayer(alex).unsafeSetKingdom(null, 0);
            // Points the land at a random id that no kingdom has, which gives the "unknown
            // kingdom" case.
            land.setKingdom(UUID.randomUUID());

            CommandSender console = server.getConsoleSender();
            String report = fsck(server, console, out, "k admin fsck");
            assertTrue(report.contains("has the member " + alex.getUniqueId() + " who is not in the kingdom"), report);
            assertTrue(report.contains("belongs to the unknown kingdom " + land.getKingdomId()), report);
            assertTrue(report.contains("The king " + alex.getUniqueId() + " of kingdom " + rome.getId() + " is not a member; "
                    + bob.getUniqueId() + " becomes king"), report);

            // This first fix is not awaited; the helper call below runs it again and waits for its
            // summary.
            server.dispatchCommand(console, "k admin fsck fix");
            assertTrue(fsck(server, console, out, "k admin fsck fix").contains("Found and fixed"));
            // Bob, now Rome's only member, becomes its king, and the land of the unknown kingdom
            // ends up unclaimed.
            assertEquals(bob.getUniqueId(), rome.getKingId());
            assertFalse(land.isClaimed());
            String after = fsck(server, console, out, "k admin fsck");
            assertTrue(after.contains("No problems found"), after);
        } finally {
            server.shutdown();
        }
    }

    /** Runs the check and returns what it printed once it ends. */
    private static String fsck(StandInServer server, CommandSender console, ByteArrayOutputStream out, String command) throws InterruptedException {
        out.reset();
        server.dispatchCommand(console, command);
        // Polls up to 100 × 50 ms = 5 s; (?s) lets .* match across line breaks, since the report
        // has many lines.
        for (int i = 0; i < 100 && !out.toString().matches("(?s).*(Found|No problems).*"); i++) Thread.sleep(50);
        // The extra 100 ms lets lines printed right after the summary reach the buffer before it
        // is read.
        Thread.sleep(100);
        return out.toString();
    }
}
