/*
 * Drives elections through the plug-in's own commands and GUI: tick opens an election, candidates
 * register and confirm, members vote by clicking a slot of the candidates inventory, and end
 * crowns the leader of each kingdom. The server and its captured output are shared by both tests
 * and built once in start, so Elections.KINGDOMS carries over between them and each test calls
 * tick itself before registering. Every assertion passes the captured output as its message, so a
 * failure shows what the server printed.
 */
package org.renvaro.managers.daily;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.managers.daily.elections.Elections;

import standin.server.StandInServer;

/**
 * The kingdoms' elections. One server for the class (the plug-in keeps its data for the JVM); each test has its own
 * players and kingdoms, and an election opens at each tick (an interval of 0).
 */
class ElectionTest {
    @TempDir
    static Path folder;
    /**
     * Collects everything the server prints; the PrintStream flushes on each line, so the text can
     * be searched as soon as a command returns.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        // Each replace must match the bundled text exactly, indentation included; a string that
        // doesn't match leaves the config as it was. Zero interval, voting age and membership time
        // let players who have just joined stand and vote, and let tick open an election at once.
        BundledConfig.write(folder, config -> config.replace("  kingdoms:\n    enabled: false", "  kingdoms:\n    enabled: true")
                .replace("interval: 7d", "interval: 0").replace("voting-age: 1d", "voting-age: 0").replace("member-for: 1d", "member-for: 0"));
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    /** The player votes, in the candidates GUI, for the candidate in the slot. */
    private void vote(Player voter, int slot) throws InterruptedException {
        server.dispatchCommand(voter, "k election vote");
        // Polls up to 100 × 20 ms = 2 s for the candidates inventory to open; the click below runs
        // after the wait either way.
        for (int i = 0; i < 100 && !voter.getOpenInventory().getTitle().contains("Candidates"); i++) Thread.sleep(20);
        server.click(voter, slot, ClickType.LEFT);
    }

    private void register(Player candidate, String statement) {
        server.dispatchCommand(candidate, "k election register " + statement);
        // Answers the confirmation that the register command asks for; the count of two candidates
        // below is checked after both answers.
        server.dispatchCommand(candidate, "k session yes");
    }

    @Test
    void anElectionWithTwoCandidatesEndsWithTheMostVotedOne() throws Exception {
        Player alex = server.join("alex"), bob = server.join("bob"), carl = server.join("carl");
        // Subcommands' permissions are not registered with the server yet, so only operators hold them.
        for (Player player : new Player[] {alex, bob, carl}) player.setOp(true);
        server.dispatchCommand(alex, "k create Rome");
        Kingdom rome = Kingdom.getKingdom("Rome");
        KingdomPlayer.getKingdomPlayer(bob).joinKingdom(rome);
        KingdomPlayer.getKingdomPlayer(carl).joinKingdom(rome);

        Elections.KINGDOMS.tick();
        register(bob, "Peace");
        register(carl, "Bread");
        assertEquals(2, Elections.KINGDOMS.getCandidates().size(), out.toString());
        // The most voted come first, then who registered first: Bob is in slot 10 until Carl leads.
        vote(alex, 11);
        // Trace: after Alex's vote Carl leads 1 to 0 and moves to slot 10, so Carl's click there
        // goes to himself (2) and Bob's click on slot 11 goes to Bob (1).
        vote(carl, 10);
        vote(bob, 11);
        assertEquals(2, Elections.KINGDOMS.getCandidate(carl.getUniqueId()).getVotes(), out.toString());

        // Carl ends with 2 votes against Bob's 1, so he becomes Rome's king and the election stops
        // taking votes.
        Elections.KINGDOMS.end();
        assertEquals(carl.getUniqueId(), rome.getKingId());
        assertFalse(Elections.KINGDOMS.isAcceptingVotes());
    }

    @Test
    void aVoteForAnotherKingdomsCandidateIsRefusedAndEachKingdomElectsByItsOwnVotes() throws Exception {
        Player dave = server.join("dave"), eve = server.join("eve"), frank = server.join("frank"), gina = server.join("gina");
        for (Player player : new Player[] {dave, eve, frank, gina}) player.setOp(true);
        // The two founders create their kingdoms at different coordinates (x 100 and x 200), so
        // the two kingdoms' first lands are not the same.
        server.move(dave, new Location(dave.getWorld(), 100, 64, 4));
        server.dispatchCommand(dave, "k create Athens");
        server.move(frank, new Location(frank.getWorld(), 200, 64, 4));
        server.dispatchCommand(frank, "k create Carthage");
        Kingdom athens = Kingdom.getKingdom("Athens"), carthage = Kingdom.getKingdom("Carthage");
        KingdomPlayer.getKingdomPlayer(eve).joinKingdom(athens);
        KingdomPlayer.getKingdomPlayer(gina).joinKingdom(carthage);

        Elections.KINGDOMS.tick();
        register(gina, "Ships");
        register(eve, "Roads");
        // Gina (slot 10) stands in Carthage: the members of Athens can't vote for her.
        vote(dave, 10);
        assertTrue(out.toString().contains("You can only vote for a candidate of your own kingdom."), out.toString());
        // Both candidates still have 0 votes, so they stay in registration order and Eve, who
        // registered second, is in slot 11.
        vote(dave, 11);
        assertEquals(0, Elections.KINGDOMS.getCandidate(gina.getUniqueId()).getVotes(), out.toString());
        assertEquals(1, Elections.KINGDOMS.getCandidate(eve.getUniqueId()).getVotes(), out.toString());

        Elections.KINGDOMS.end();
        assertEquals(eve.getUniqueId(), athens.getKingId());
        // No one voted in Carthage, so Gina's 0 votes leave Frank as king.
        assertEquals(frank.getUniqueId(), carthage.getKingId());
    }
}
