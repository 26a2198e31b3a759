/*
 * Exercises invasions on one shared server that is started before all tests and stopped after
 * them. Its output collects in one buffer, which the tests search for player messages. The helpers
 * move a player to block (chunkX*16+4, 64, 4), which lies in chunk (chunkX, 0). They found a
 * kingdom there, or start an invasion with /k invade while standing in the defender's chunk and
 * read the invasion back off the player. Each test keeps to its own chunk numbers and player
 * names, because kingdoms and lands made by earlier tests stay on the server.
 */
package org.renvaro.managers.invasions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.time.Duration;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.managers.buildings.structures.SiegeManager;

import standin.server.StandInServer;

/**
 * Invasions driven through /k and the host's events: each test founds a defending and an attacking kingdom of its
 * own (one server for the class, as the plug-in keeps its data for the JVM) and the attacker invades the
 * defender's land.
 */
class InvasionTest {
    @TempDir
    static Path folder;
    /**
     * The buffer is never cleared, so a contains check also matches messages written by earlier
     * tests; the second argument prints the whole log when a check fails.
     */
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
        // For chunk 5 the point is x = 84, and 84 / 16 = 5.25 places it in chunk 5.
        server.move(player, new Location(player.getWorld(), chunkX * 16 + 4, 64, 4));
    }

    private static Land land(int chunkX) {
        return Land.getLand(new SimpleChunkLocation("world", chunkX, 0));
    }

    /** The player founds the kingdom in the chunk (x, 0). */
    private static Kingdom found(Player player, String name, int chunkX) {
        walk(player, chunkX);
        server.dispatchCommand(player, "k create " + name);
        return Kingdom.getKingdom(name);
    }

    /** The invader's kingdom, an enemy of the defender's, invades the defender's land; its invasion (null if refused). */
    private static Invasion invade(Player invader, int defenderChunk) {
        walk(invader, defenderChunk);
        server.dispatchCommand(invader, "k invade");
        // Null when the command refused, since no invasion is then attached to the player.
        return KingdomPlayer.getKingdomPlayer(invader).getInvasion();
    }

    @Test
    void anInvasionIsWonWhenTheChampionDiesAndTheLandIsTaken() {
        Player alex = server.join("alex"), bob = server.join("bob");
        found(alex, "Rome", 0);
        Kingdom carthage = found(bob, "Carthage", 5);
        // Only the attacker declares the enemy relation here; the test relies on that being enough
        // for the invasion to go ahead.
        server.dispatchCommand(bob, "k enemy Rome");

        Invasion invasion = invade(bob, 0);
        assertNotNull(invasion);
        assertFalse(invasion.getChampion().isDead());
        // 1000 damage kills the champion in one hit, which ends the invasion as a success, hands
        // chunk 0 to Carthage and detaches the invasion from the player.
        server.attack(bob, invasion.getChampion(), 1000);
        assertEquals(Invasion.Result.SUCCESS, invasion.getResult());
        assertTrue(invasion.getChampion().isDead());
        assertEquals(carthage, land(0).getKingdom());
        assertNull(KingdomPlayer.getKingdomPlayer(bob).getInvasion());
    }

    @Test
    void anInvasionIsLostWhenTheInvaderDiesAndASurrenderEndsOne() {
        Player carl = server.join("carl"), dan = server.join("dan");
        Kingdom sparta = found(carl, "Sparta", 10);
        found(dan, "Athens", 15);
        server.dispatchCommand(dan, "k enemy Sparta");

        Invasion invasion = invade(dan, 10);
        // The defender deals 20 damage to the invader; the result DIED records the invader's
        // death, and the champion is removed too while the land stays Sparta's.
        server.attack(carl, dan, 20);
        assertEquals(Invasion.Result.DIED, invasion.getResult());
        assertTrue(invasion.getChampion().isDead());
        assertEquals(sparta, land(10).getKingdom());

        // The same land can be invaded again once the first invasion has ended, and surrendering
        // ends the new one without changing the owner.
        invasion = invade(dan, 10);
        server.dispatchCommand(dan, "k surrender");
        assertEquals(Invasion.Result.ATTACKER_SURRENDERED, invasion.getResult());
        assertEquals(sparta, land(10).getKingdom());

        // Not invading, the king gets the screen; giving up an invasion he no longer has is answered.
        server.dispatchCommand(dan, "k surrender");
        // Slot 4 is pressed on the screen the surrender command opened; the check for the error
        // text makes sure the press is answered by the message and not by a failure.
        server.click(dan, 4, ClickType.LEFT);
        assertTrue(out.toString().contains("This invasion has already ended."), out.toString());
        assertFalse(out.toString().contains("An error occurred"), out.toString());
    }

    @Test
    void invadingAnAllyAShieldedOrAPacifistKingdomIsRefused() {
        Player eve = server.join("eve"), fay = server.join("fay");
        Kingdom troy = found(eve, "Troy", 20);
        Kingdom ithaca = found(fay, "Ithaca", 25);
        // Both sides set the alliance, so each kingdom sees the other as an ally.
        troy.setRelationShipWith(ithaca, KingdomRelation.ALLY);
        ithaca.setRelationShipWith(troy, KingdomRelation.ALLY);
        assertNull(invade(fay, 20));
        assertTrue(out.toString().contains("relation with Troy doesn't allow invading it"), out.toString());

        server.dispatchCommand(fay, "k enemy Troy");
        // A one-hour shield blocks the invasion even though Ithaca now counts Troy as an enemy;
        // each refusal is checked with only one cause still active.
        troy.getShield().setDuration(Duration.ofHours(1));
        assertNull(invade(fay, 20));
        assertTrue(out.toString().contains("Troy is protected by a shield"), out.toString());

        troy.getShield().deactivate();
        troy.setPacifist(true);
        assertNull(invade(fay, 20));
        assertTrue(out.toString().contains("Troy is pacifist and can't be invaded"), out.toString());
        // After three refused invasions, Troy still owns chunk 20.
        assertEquals(troy, land(20).getKingdom());
    }

    @Test
    void anAdminEndsTheOnlyInvasionOfTheNamedKingdom() {
        Player gus = server.join("gus"), hal = server.join("hal");
        found(gus, "Rhodes", 30);
        found(hal, "Crete", 35);
        server.dispatchCommand(hal, "k enemy Rhodes");
        Invasion invasion = invade(hal, 30);
        assertNotNull(invasion);

        // Sent from the console, the command ends the invasion that Crete is running, counts it as
        // a success and detaches it from the invader.
        server.dispatchCommand(server.getConsoleSender(), "k admin invasionEnd Crete");
        assertEquals(Invasion.Result.SUCCESS, invasion.getResult());
        assertNull(KingdomPlayer.getKingdomPlayer(hal).getInvasion());
    }

    @Test
    void noShieldIsSoldWhileTheKingdomIsInTheCooldownOfASiegeCannonHit() {
        Player ian = server.join("ian");
        Kingdom argos = found(ian, "Argos", 40);
        // 100 points leave the cooldown as the only thing blocking the purchase, since the same
        // click succeeds once the cooldown is stopped.
        argos.getResourcePoints().add(100);
        // As a hit of a siege cannon on the kingdom's shield starts it: the configured 30 minutes.
        SiegeManager.SIEGE_LAST_ATTACK.add(argos.getId(), Duration.ofMinutes(30));
        server.dispatchCommand(ian, "k shield");
        server.click(ian, 11, ClickType.LEFT);
        assertFalse(argos.getShield().hasShield());
        assertTrue(out.toString().contains("Your kingdom was hit by a siege cannon"), out.toString());

        SiegeManager.SIEGE_LAST_ATTACK.stop(argos.getId());
        // With the cooldown gone, the same press on slot 11 now buys the shield.
        server.click(ian, 11, ClickType.LEFT);
        assertTrue(argos.getShield().hasShield());
    }
}
