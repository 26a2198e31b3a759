/*
 * Each toggle is changed through a /k command or a menu click, and then observed through the
 * host's move and attack events. Every check on the captured output looks for text unique to its
 * own test. For the map, only what was printed after a recorded mark counts.
 */
package org.renvaro.managers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.player.KingdomPlayer;

import standin.server.StandInServer;

/**
 * The players' own toggles, driven through /k and the host's events: auto map, kingdom fly and PvP. One server
 * for the class (the plug-in keeps its data for the JVM); each test has players of its own.
 */
class PlayerTogglesTest {
    @TempDir
    static Path folder;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    private static void walk(Player player, int chunkX) {
        // Puts the player at block x = chunkX × 16 + 4, z 4, inside the given chunk: chunk 1 gives
        // x 20, which lies in blocks 16 to 31.
        server.move(player, new Location(player.getWorld(), chunkX * 16 + 4, 64, 4));
    }

    @Test
    void autoMapShowsTheMapOnEnteringAnotherChunk() throws InterruptedException {
        Player alex = server.join("alex");
        walk(alex, 0);
        server.dispatchCommand(alex, "k map settings");
        // Slot 4 of the map settings menu turns auto map on, as the next assertion checks.
        server.click(alex, 4, ClickType.LEFT);
        assertTrue(KingdomPlayer.getKingdomPlayer(alex).isAutoMap());

        // Only output printed after this mark counts, so an earlier map cannot satisfy the check.
        int mark = out.toString().length();
        walk(alex, 1);
        // Polls up to 100 times at 20 ms, about two seconds, because the map may arrive after move
        // returns.
        for (int i = 0; i < 100 && !out.toString().substring(mark).contains("( Map )"); i++) Thread.sleep(20);
        assertTrue(out.toString().substring(mark).contains("( Map )"), out.toString().substring(mark));
    }

    @Test
    void kingdomFlyEndsOnLeavingTheKingdomsLand() {
        Player bob = server.join("bob");
        walk(bob, 10);
        server.dispatchCommand(bob, "k create Rome");
        server.dispatchCommand(bob, "k fly");
        assertTrue(bob.getAllowFlight());

        // Chunk 12 is two chunks from where the kingdom was created; the test expects flight to be
        // taken away there, with a message.
        walk(bob, 12);
        assertFalse(bob.getAllowFlight());
        assertFalse(KingdomPlayer.getKingdomPlayer(bob).isFlying());
        assertTrue(out.toString().contains("Kingdom fly disabled."), out.toString());
    }

    @Test
    void aHitBetweenPlayersIsCancelledWhenEitherHasPvPOff() {
        Player carl = server.join("carl"), dan = server.join("dan");
        // attack returns the damage event, so its cancelled flag shows whether the hit went
        // through.
        assertFalse(server.attack(carl, dan, 1).isCancelled());

        server.dispatchCommand(dan, "k pvp");
        // Once either side has PvP off, the hit is cancelled in both directions.
        assertTrue(server.attack(carl, dan, 1).isCancelled());
        assertTrue(server.attack(dan, carl, 1).isCancelled());

        // A second toggle turns PvP back on, so hits pass again.
        server.dispatchCommand(dan, "k pvp");
        assertFalse(server.attack(dan, carl, 1).isCancelled());

        // An operator sets another's PvP; a value that is no boolean is refused, with no error after it.
        server.dispatchCommand(server.getConsoleSender(), "op carl");
        server.dispatchCommand(carl, "k pvp dan maybe");
        assertTrue(out.toString().contains("Expected true or false: maybe"), out.toString());
        assertFalse(out.toString().contains("An error occurred"), out.toString());
        // The refused value leaves the PvP setting on, as it was before.
        assertTrue(KingdomPlayer.getKingdomPlayer(dan).isPvp());
    }
}
