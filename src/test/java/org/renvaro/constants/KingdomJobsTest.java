/*
 * Each test starts a fresh StandInServer, registers a Canceller listener, and has alex create
 * Rome. Most tests first add an event class to canceller.cancelled and run a command to see the
 * job stopped. They then clear the set and run the command again to see it take effect. The jobs
 * covered are creation, joining and leaving, demotion, claiming and unclaiming, nation disband and
 * alliance.
 */
package org.renvaro.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.command.KingdomsPreCommandEvent;
import org.renvaro.events.general.GroupRelationshipChangeEvent;
import org.renvaro.events.general.nation.NationDisbandEvent;
import org.renvaro.events.general.ranks.PlayerRankChangeEvent;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.events.members.KingdomJoinEvent;
import org.renvaro.events.members.KingdomLeaveEvent;
import org.renvaro.main.Kingdoms;

import standin.server.StandInServer;

/**
 * The kingdom model's jobs driven through the commands of the start, each once as it goes and once stopped by a
 * listener that cancels its event.
 */
class KingdomJobsTest {
    /** Cancels the events of the classes it is given. */
    public static final class Canceller implements Listener {
        /**
         * Events are matched by their exact runtime class, so a subclass of a listed class is not
         * cancelled.
         */
        final Set<Class<?>> cancelled = new HashSet<>();

        private void cancel(Cancellable event) {
            if (cancelled.contains(event.getClass())) event.setCancelled(true);
        }

        @EventHandler public void on(KingdomsPreCommandEvent event) {cancel(event);}
        @EventHandler public void on(KingdomJoinEvent event) {cancel(event);}
        @EventHandler public void on(KingdomLeaveEvent event) {cancel(event);}
        @EventHandler public void on(PlayerRankChangeEvent event) {cancel(event);}
        @EventHandler public void on(ClaimLandEvent event) {cancel(event);}
        @EventHandler public void on(UnclaimLandEvent event) {cancel(event);}
        @EventHandler public void on(NationDisbandEvent event) {cancel(event);}
        @EventHandler public void on(GroupRelationshipChangeEvent event) {cancel(event);}
    }

    @TempDir
    Path folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty set.
     */
    private final Canceller canceller = new Canceller();
    private StandInServer server;
    private Player alex;
    private Kingdom rome;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        // The listener is registered after start, against the plugin instance of this server.
        Bukkit.getPluginManager().registerEvents(canceller, Kingdoms.get());
        alex = server.join("alex");
        // Rome is created before anything is cancelled, so each test starts with it.
        run(alex, "k create Rome");
        rome = Kingdom.getKingdom("Rome");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    private void run(Player player, String command) {
        server.dispatchCommand(player, command);
    }

    private static KingdomPlayer kp(Player player) {
        return KingdomPlayer.getKingdomPlayer(player);
    }

    /**
     * Chunk 0,0 of "world" is where the tests expect alex's first claim to be.
     */
    private static Land home() {
        return Land.getLand(new SimpleChunkLocation("world", 0, 0));
    }

    @Test
    void aKingdomIsCreatedWithItsKingAndACancelledCommandCreatesNone() {
        // The supplier builds the failure message only when the assertion fails.
        assertNotNull(rome, out::toString);
        assertEquals(alex.getUniqueId(), rome.getKingId());
        assertSame(rome, kp(alex).getKingdom());
        assertTrue(kp(alex).getRank().isKing());
        assertTrue(rome.isMember(kp(alex)));

        // Cancelling the pre-command event stops create before it runs, so neither a kingdom nor a
        // membership appears.
        canceller.cancelled.add(KingdomsPreCommandEvent.class);
        Player bob = server.join("bob");
        run(bob, "k create Carthage");
        assertNull(Kingdom.getKingdom("Carthage"));
        assertFalse(kp(bob).hasKingdom());
    }

    @Test
    void aPlayerJoinsAndLeavesUnlessTheEventIsCancelled() {
        Player dave = server.join("dave");
        canceller.cancelled.add(KingdomJoinEvent.class);
        run(dave, "k join Rome");
        assertFalse(kp(dave).hasKingdom());

        canceller.cancelled.clear();
        run(dave, "k join Rome");
        assertSame(rome, kp(dave).getKingdom(), out::toString);
        assertTrue(rome.isMember(kp(dave)));
        assertTrue(rome.getRanks().isMemberRank(kp(dave).getRank()));

        // A cancelled leave keeps dave in Rome; only the second leave, after the set is cleared,
        // removes him.
        canceller.cancelled.add(KingdomLeaveEvent.class);
        run(dave, "k leave");
        assertSame(rome, kp(dave).getKingdom());

        canceller.cancelled.clear();
        run(dave, "k leave");
        assertFalse(kp(dave).hasKingdom());
        assertFalse(rome.isMember(kp(dave)));
    }

    @Test
    void aMemberIsDemotedUnlessTheRankChangeIsCancelled() {
        Player carl = server.join("carl");
        run(carl, "k join Rome");
        // The member rank is saved to compare against after the cancelled demotion.
        String memberNode = kp(carl).getRankNode();
        // Adds a rank with no permissions; the test expects demoting carl from the member rank to
        // put him on it.
        rome.getRanks().add(new Rank("recruit", "Recruit", "&7", "", null, 3, 1, EnumSet.noneOf(StandardKingdomPermission.class)));

        canceller.cancelled.add(PlayerRankChangeEvent.class);
        run(alex, "k demote carl");
        assertEquals(memberNode, kp(carl).getRankNode());

        canceller.cancelled.clear();
        run(alex, "k demote carl");
        assertEquals("recruit", kp(carl).getRankNode(), out::toString);
    }

    @Test
    void landIsUnclaimedAndClaimedUnlessTheEventIsCancelled() {
        assertSame(rome, home().getKingdom(), "a new kingdom claims the land its king stands on");

        canceller.cancelled.add(UnclaimLandEvent.class);
        run(alex, "k unclaim");
        assertSame(rome, home().getKingdom());

        canceller.cancelled.clear();
        run(alex, "k unclaim");
        // After unclaiming, either the chunk has no land entry or its land has no kingdom.
        assertTrue(home() == null || home().getKingdom() == null, out::toString);
        assertFalse(rome.getLandLocations().contains(new SimpleChunkLocation("world", 0, 0)));

        canceller.cancelled.add(ClaimLandEvent.class);
        run(alex, "k claim");
        // A cancelled claim leaves the chunk unowned.
        assertTrue(home() == null || home().getKingdom() == null);

        canceller.cancelled.clear();
        run(alex, "k claim");
        assertSame(rome, home().getKingdom(), out::toString);
        assertTrue(rome.getLandLocations().contains(new SimpleChunkLocation("world", 0, 0)));
    }

    @Test
    void aNationIsFormedAndDisbandedUnlessTheDisbandIsCancelled() {
        alex.setOp(true); // the subcommands' permissions aren't registered with the server
        run(alex, "k nation create Latium");
        Nation latium = rome.getNation();
        assertNotNull(latium, out::toString);
        assertEquals("Latium", latium.getName());
        // The founding kingdom becomes the capital, and its king becomes the nation's king.
        assertEquals(rome.getId(), latium.getCapitalId());
        assertTrue(kp(alex).getNationRank().isKing());

        canceller.cancelled.add(NationDisbandEvent.class);
        run(alex, "k nation disband");
        // Even a repeated disband stays cancelled while the set holds the event.
        run(alex, "k nation disband");
        assertSame(latium, rome.getNation());

        // Two more nations, each built around a directly created kingdom, give Latium one enemy
        // and one ally to clear on disband.
        Nation gaul = new Nation(new Kingdom(null, "Arverni"), "Gaul"), etruria = new Nation(new Kingdom(null, "Veii"), "Etruria");
        latium.setRelationShipWith(gaul, KingdomRelation.ENEMY);
        latium.setRelationShipWith(etruria, KingdomRelation.ALLY);
        canceller.cancelled.clear();
        run(alex, "k nation disband");
        // Disbanding must remove the relation from the other nations' side as well.
        assertTrue(gaul.getRelations().isEmpty() && etruria.getRelations().isEmpty(), out::toString);
        assertNull(rome.getNation());
        assertNull(Nation.getNation("Latium"));
        // The king's nation rank is cleared with the nation.
        assertNull(kp(alex).getNationRankNode());
    }

    @Test
    void anAllianceIsSetOnBothSidesUnlessTheChangeIsCancelled() {
        Player bob = server.join("bob");
        run(bob, "k create Carthage");
        Kingdom carthage = Kingdom.getKingdom("Carthage");

        canceller.cancelled.add(GroupRelationshipChangeEvent.class);
        run(alex, "k ally Carthage");
        run(bob, "k ally Rome");
        // With the change event cancelled, neither request sets a relation.
        assertNull(rome.getRelations().get(carthage.getId()));

        canceller.cancelled.clear();
        // Only bob repeats his request; the test expects it to meet alex's earlier request, made
        // while the change was cancelled, and to set the alliance on both sides.
        run(bob, "k ally Rome");
        assertEquals(KingdomRelation.ALLY, rome.getRelations().get(carthage.getId()), out::toString);
        assertEquals(KingdomRelation.ALLY, carthage.getRelations().get(rome.getId()));
    }
}
