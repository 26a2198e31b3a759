/*
 * Starts one server on a changed copy of the bundled configuration and drives claiming and land
 * protection as players would: commands, moves, clicks, block placing, breaking and use. The
 * helpers walk players to block coordinates and look up lands by chunk, and found also asserts
 * that founding claimed the chunk. Tests use separate chunk numbers and players so that kingdoms
 * from earlier tests don't interfere. All messages collect in one buffer that is never cleared and
 * is searched with contains.
 */
package org.renvaro.managers.land;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;

import standin.server.StandInServer;

/**
 * Claiming, unclaiming, the claim history, the protection of claimed land and the map, driven through /k and the
 * host's events. One server for the class (the plug-in keeps its data for the JVM); each test founds its own kingdom.
 */
class LandClaimingTest {
    @TempDir
    static Path folder;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static StandInServer server;

    /**
     * A claim costs 10 resource points a land the kingdom has (its first land, taken at its founding, is free); a
     * kingdom has at most 5 lands. The lands beside a nation's lands are its zone.
     */
    @BeforeAll
    static void start() throws Exception {
        // The matched texts are exact slices of the bundled file, indentation and line breaks
        // included.
        String free = "  cost:\n    resource-points: '0'\n    money: '0'\n\nturrets:", max = "default: '100 + max_claims'";
        // If the bundled file changes, replace would match nothing and every test would run on the
        // default costs and limits, so this fails first.
        assertTrue(BundledConfig.read().contains(free) && BundledConfig.read().contains(max));
        // Only the resource-point cost of a claim becomes 'lands * 10', while the money cost stays
        // '0'. The land limit becomes 5, and the nation-zone switch is turned on for the map test.
        BundledConfig.write(folder, config -> config.replace(free, free.replace("'0'\n    money", "'lands * 10'\n    money"))
                .replace(max, "default: '5'").replace("nation's zone.\n      enabled: false", "nation's zone.\n      enabled: true"));
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    private static Land land(int x, int z) {
        return Land.getLand(new SimpleChunkLocation("world", x, z));
    }

    private static boolean claimed(Land land) {
        return land != null && land.isClaimed();
    }

    private static void walk(Player player, int x, int z) {
        server.move(player, new Location(player.getWorld(), x, 64, z));
    }

    /** The player founds the kingdom in the chunk (x, 0), which it claims. */
    private static Kingdom found(Player player, String name, int chunkX) {
        walk(player, chunkX * 16 + 4, 4);
        server.dispatchCommand(player, "k create " + name);
        Kingdom kingdom = Kingdom.getKingdom(name);
        assertEquals(kingdom, land(chunkX, 0).getKingdom());
        return kingdom;
    }

    @Test
    void aClaimTakesItsCostAndUnclaimUndoAndRedoChangeTheLand() {
        Player alex = server.join("alex");
        Kingdom rome = found(alex, "Rome", 0);
        // With one land owned, claiming chunk 1 costs 1 × 10 = 10, exactly the points given.
        rome.getResourcePoints().add(10);
        // Block x 20 lies in chunk 1 (20 / 16 = 1.25).
        walk(alex, 20, 4);
        server.dispatchCommand(alex, "k claim");
        assertEquals(rome, land(1, 0).getKingdom());
        // 10 − 10 leaves 0 points, so not even 1 remains.
        assertFalse(rome.getResourcePoints().has(1));

        // Undo reverses the claim by unclaiming chunk 1, and redo claims it again, which works
        // because nobody took the land in between.
        server.dispatchCommand(alex, "k undo");
        assertFalse(claimed(land(1, 0)));
        server.dispatchCommand(alex, "k redo");
        assertEquals(rome, land(1, 0).getKingdom());
        server.dispatchCommand(alex, "k unclaim");
        assertFalse(claimed(land(1, 0)));
        // Unclaiming chunk 1 leaves the founding chunk 0 with Rome.
        assertEquals(rome, land(0, 0).getKingdom());
    }

    @Test
    void undoingAClaimLeavesTheLandWhereTheNexusWasPlaced() {
        Player ivan = server.join("ivan");
        Kingdom babylon = found(ivan, "Babylon", 50);
        babylon.getResourcePoints().add(10);
        walk(ivan, 51 * 16 + 4, 4);
        server.dispatchCommand(ivan, "k claim");
        server.dispatchCommand(ivan, "k nexus");
        // Using the block at y 63 in chunk 51 places the nexus there, making chunk 51 the nexus
        // land.
        server.use(ivan, ivan.getWorld().getBlockAt(51 * 16 + 4, 63, 4));
        assertTrue(land(51, 0).isNexusLand());

        // CommandUndo skips nexus land, so no land is left to reverse, the history entry is
        // dropped and the changed-hands message is sent.
        server.dispatchCommand(ivan, "k undo");
        assertEquals(babylon, land(51, 0).getKingdom());
        assertTrue(out.toString().contains("Those lands changed hands since; it can't be reversed."), out.toString());
    }

    @Test
    void visualizingAllLandsCountsTheChunksAroundThePlayer() throws Exception {
        Player jack = server.join("jack");
        found(jack, "Sumer", 60);
        server.dispatchCommand(jack, "k visualize all");
        // The chunks are looked at off the main thread, and the message follows.
        for (int wait = 0; wait < 100 && !out.toString().contains("Showing 49 chunks"); wait++) Thread.sleep(50);
        assertTrue(out.toString().contains("Showing 49 chunks around you."), out.toString());
    }

    @Test
    void claimsOfAnotherKingdomsLandBeyondTheRankOrWithoutResourcePointsAreRefused() {
        Player carl = server.join("carl");
        Kingdom sparta = found(carl, "Sparta", 10);
        walk(carl, 11 * 16 + 4, 4);
        // Sparta has 0 points, and a second land costs 1 × 10 = 10.
        server.dispatchCommand(carl, "k claim");
        assertFalse(claimed(land(11, 0)));
        assertTrue(out.toString().contains("needs 10 resource points"), out.toString());

        sparta.getResourcePoints().add(10);
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(carl);
        // Capping the rank at the number of lands the player has already claimed blocks the next
        // claim, even now that the 10 points are there.
        kp.getRank().setMaxClaims(kp.getClaims().size());
        server.dispatchCommand(carl, "k claim");
        assertFalse(claimed(land(11, 0)));
        assertTrue(out.toString().contains("Your rank can't claim more than"), out.toString());

        Player dan = server.join("dan");
        found(dan, "Athens", 20);
        walk(dan, 10 * 16 + 4, 4);
        // Dan stands in chunk 10, Sparta's founding land; the claim is refused with the owner
        // named, and the land keeps its kingdom.
        server.dispatchCommand(dan, "k claim");
        assertEquals(sparta, land(10, 0).getKingdom());
        assertTrue(out.toString().contains("The land at 10, 0 belongs to Sparta."), out.toString());
    }

    @Test
    void aSquarePastTheKingdomsMaxClaimsIsRefusedWhole() {
        Player fred = server.join("fred");
        Kingdom carthage = found(fred, "Carthage", 40);
        carthage.getResourcePoints().add(1000);
        // 8 new lands beside the first: the fifth land is the last the kingdom may have.
        server.dispatchCommand(fred, "k claim square 3");
        assertTrue(out.toString().contains("Your kingdom can't claim more than 5 lands."), out.toString());
        assertEquals(1, carthage.getLandLocations().size());
        assertFalse(claimed(land(41, 0)));
        assertTrue(carthage.getResourcePoints().has(1000));
    }

    @Test
    void theMapNamesTheKingdomOfEachClaimedChunkAndTheNationOfEachZone() {
        Player gina = server.join("gina"), hank = server.join("hank");
        found(gina, "Persia", 30);
        found(hank, "Greece", 33);
        server.dispatchCommand(gina, "k nation create Achaemenids");
        server.dispatchCommand(hank, "k nation create Hellas");
        server.dispatchCommand(hank, "k map");
        // The log length before Gina's command marks where her map begins, so the substring holds
        // only her map.
        int ginasMap = out.toString().length();
        server.dispatchCommand(gina, "k map");
        String map = out.toString().substring(ginasMap);
        // A claimed chunk's hover names its kingdom and chunk; chunks 30 and 33 lie 3 apart, close
        // enough to appear on each other's map.
        assertTrue(map.contains("[hover: Greece\n33, 0]"), map);
        assertTrue(map.contains("[hover: Nation zone of Achaemenids]") && map.contains("[hover: Nation zone of Hellas]"), map);
        // Persia's entry is searched in the whole log, which includes Hank's map printed before
        // the cut point.
        assertTrue(out.toString().contains("[hover: Persia\n30, 0]"), out.toString());
    }

    @Test
    void aStrangersBreakPlaceAndUseInClaimedLandAreCancelledAndAMembersAreNot() {
        Player eve = server.join("eve");
        found(eve, "Troy", -10);
        Player stranger = server.join("stranger");
        // x = −158 lies in chunk −10, because chunk coordinates round down: −158 / 16 = −9.875
        // gives −10.
        Block block = eve.getWorld().getBlockAt(-10 * 16 + 2, 64, 2);
        assertTrue(server.placeBlock(stranger, block, Material.STONE).isCancelled());
        assertEquals(Material.AIR, block.getType());

        assertFalse(server.placeBlock(eve, block, Material.STONE).isCancelled());
        assertTrue(server.breakBlock(stranger, block).isCancelled());
        assertEquals(Material.STONE, block.getType());
        assertFalse(server.breakBlock(eve, block).isCancelled());
        assertEquals(Material.AIR, block.getType());

        Block chest = eve.getWorld().getBlockAt(-10 * 16 + 3, 64, 3);
        assertFalse(server.placeBlock(eve, chest, Material.CHEST).isCancelled());
        // DENY stops the stranger from using the chest, while DEFAULT leaves the member's use to
        // the game's normal handling.
        assertEquals(Event.Result.DENY, server.use(stranger, chest).useInteractedBlock());
        assertEquals(Event.Result.DEFAULT, server.use(eve, chest).useInteractedBlock());

        Block outside = eve.getWorld().getBlockAt(-12 * 16 + 2, 64, 2);
        // x = −190 lies in chunk −12, which no kingdom holds, so the stranger may build there.
        assertNull(land(-12, 0));
        assertFalse(server.placeBlock(stranger, outside, Material.STONE).isCancelled());
    }
}
