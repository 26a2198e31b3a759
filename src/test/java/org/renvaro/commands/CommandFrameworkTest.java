/*
 * Runs the /k command handler on one StandInServer started for the whole class, with the bundled
 * config edited to give the tag command a one-minute cooldown. Each test joins its own players, so
 * state left by other tests does not interfere. Every command's printed output is read from a
 * shared buffer that run clears first.
 */
package org.renvaro.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;

import standin.server.StandInServer;

/** The /k command handler: help, error paths, permissions, cooldowns and tab completion. */
class CommandFrameworkTest {
    /**
     * The directory is static because the server starts once for all tests in the class.
     */
    @TempDir
    static Path folder;
    /**
     * All players' messages land in this one buffer, each prefixed with the player it was sent to.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        // If the bundled text no longer contains "\ncommands: {}", replace changes nothing and
        // aCooldownHolds fails.
        BundledConfig.write(folder, config -> config.replace("\ncommands: {}", "\ncommands:\n  tag:\n    cooldown: 1m"));
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    /** What the player (who joins first) got from the command line. */
    private static String run(String player, String line) {
        server.join(player);
        // Clearing just before dispatch leaves only this command's output in the buffer.
        out.reset();
        server.dispatchCommand(server.getPlayer(player), line);
        return out.toString();
    }

    @Test
    void theMainCommandAloneShowsTheHelpWithDescriptions() {
        String help = run("alex", "k");
        // "(1/" is the start of the first page's counter, whatever the page total is.
        assertTrue(help.contains("[to alex] Commands (1/"), help);
        assertTrue(help.contains("/k ally - Asks a kingdom to be allies"), help);
    }

    @Test
    void unknownCommandsAndMissingArgumentsAreReported() {
        assertTrue(run("bob", "k nothing").contains("Unknown command: nothing"));
        assertTrue(run("bob", "k ally").contains("Missing arguments for /k ally"));
    }

    @Test
    void aCommandWithoutItsPermissionIsRefusedButSubcommandsKeepTheirDefault() {
        // carl is not an op, so reload is refused, while nation create passes the permission check
        // and fails later because carl has no kingdom.
        assertTrue(run("carl", "k reload").contains("You don't have permission to use this command."));
        assertTrue(run("carl", "k nation create Empire").contains("You're not in a kingdom."));
    }

    @Test
    void aCooldownHolds() {
        run("dan", "k create Rome");
        // The first tag change starts the one-minute cooldown from the config.
        run("dan", "k tag ROM");
        assertTrue(run("dan", "k tag RMA").contains("You must wait"));
        // The refused second change must leave the first tag in place.
        assertEquals("ROM", Kingdom.getKingdom("Rome").getTag());
    }

    @Test
    void tabCompletionOffersTheSubcommands() {
        server.join("eve");
        // The argument array is what follows /k, so "al" completes only to ally.
        assertEquals(List.of("ally"), TabCompleteManager.handle(server.getPlayer("eve"), new String[]{"al"}));
        assertFalse(TabCompleteManager.handle(server.getPlayer("eve"), new String[]{"nation", ""}).isEmpty());
    }
}
