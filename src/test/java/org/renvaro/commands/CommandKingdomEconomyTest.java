/*
 * Drives the kingdom, member, rank and bank commands through the /k handler on one StandInServer
 * per class, reading each command's output from a shared buffer. The kingdom helper builds a
 * two-player kingdom by create, invite and accept, so each test starts from a king and a member.
 * Kingdoms and players persist for the whole class, so each test uses its own names. The bank test
 * funds the king through the Economy service found in the Bukkit services manager.
 */
package org.renvaro.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;

import standin.server.StandInServer;

/** The commands of the kingdom, its members and its economy, through the handler. */
class CommandKingdomEconomyTest {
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

    /** A kingdom of the name, with its king and one member, who join for it. */
    private static Player[] kingdom(String name, String king, String member) {
        // Both players join before the first command, because invite and accept refer to them by
        // name.
        Player[] players = {server.join(king), server.join(member)};
        run(players[0], "k create " + name);
        run(players[0], "k invite " + member);
        run(players[1], "k accept " + name);
        return players;
    }

    /**
     * Unlike the other helpers, this one does not join; callers pass players who have already
     * joined.
     */
    private static String run(Player player, String line) {
        out.reset();
        server.dispatchCommand(player, line);
        return out.toString();
    }

    private static String rank(Player player) {
        // Gives the rank's node string, such as member or knight.
        return KingdomPlayer.getKingdomPlayer(player).getRank().getNode();
    }

    @Test
    void renameRefusesATakenName() {
        Player king = kingdom("Rome", "alex", "carl")[0];
        // bob's Carthage exists only to make the name taken.
        run(server.join("bob"), "k create Carthage");
        assertTrue(run(king, "k rename Carthage").contains("A kingdom named Carthage already exists."));
        run(king, "k rename Roma");
        assertNotNull(Kingdom.getKingdom("Roma"));
        assertNull(Kingdom.getKingdom("Rome"));
        // After the rename, bob (king of Carthage) cannot kick alex, who belongs to Roma.
        assertTrue(run(server.join("bob"), "k kick alex").contains("alex is not in your kingdom."));
    }

    @Test
    void ranksChangeOnlyByAHigherRank() {
        Player[] players = kingdom("Sparta", "leo", "kim");
        Player king = players[0], member = players[1];
        // A plain member may not promote; the refusal is expected to name the manage-ranks
        // permission.
        assertTrue(run(member, "k promote leo").contains("manage-ranks"));
        // One promotion takes kim from member to knight, and one demotion takes kim back.
        run(king, "k promote kim");
        assertEquals("knight", rank(member));
        run(king, "k demote kim");
        assertEquals("member", rank(member));
        run(king, "k king kim");
        // Passing the crown waits for confirmation, which session yes gives.
        run(king, "k session yes");
        assertEquals(member.getUniqueId(), Kingdom.getKingdom("Sparta").getKingId());
        // kim, now king, can kick the former king, who is then left without a kingdom.
        run(member, "k kick leo");
        assertNull(KingdomPlayer.getKingdomPlayer(king).getKingdom());
    }

    @Test
    void theBankTakesAndGivesMoneyItHasAndShowTellsItWithTheColor() {
        Player king = kingdom("Athens", "pia", "tom")[0];
        // Deposits 100 into the king's own account.
        Bukkit.getServicesManager().load(Economy.class).depositPlayer(king, 100);
        // 500 exceeds the 100 held, so the deposit is refused and the balance is unchanged.
        assertTrue(run(king, "k bank deposit 500").contains("don't have"));
        run(king, "k bank deposit 60");
        run(king, "k bank withdraw 10");
        // 60 in and 10 out leaves 50 in the bank, and the player holds 100 - 60 + 10 = 50.
        assertEquals(50, Kingdom.getKingdom("Athens").getBank().get());
        assertEquals(50, Bukkit.getServicesManager().load(Economy.class).getBalance(king));
        // The colour is given without #, yet show is expected to print it in upper case with a #.
        run(king, "k color 00ff00");
        String show = run(king, "k show");
        assertTrue(show.contains("Bank: $50.0") && show.contains("Color: #00FF00"), show);
    }

    @Test
    void resourcePointsAreWithdrawnOnlyWhenTheKingdomHasThem() {
        Player king = kingdom("Thebes", "ann", "ben")[0];
        // A fresh kingdom has fewer than 5 resource points, so the withdrawal is refused.
        assertTrue(run(king, "k resourcepoints withdraw 5").contains("doesn't have 5 resource points"));
    }

    @Test
    void disbandAsksTheKingAndRemovesTheKingdom() {
        Player[] players = kingdom("Troy", "hec", "par");
        Player king = players[0], member = players[1];
        assertTrue(run(member, "k disband").contains("Only the king"));
        // Disbanding, like passing the crown, waits for session yes.
        run(king, "k disband");
        run(king, "k session yes");
        assertNull(Kingdom.getKingdom("Troy"));
    }
}
