package org.renvaro.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.server.location.BlockVector3;

import standin.server.StandInServer;

/**
 * A nexus, a turret with its ammo (upgraded), an extractor and a regulator with turrets off placed from the start stand again at their blocks, with
 * their level, ammo and rules, after the stand-in server is stopped and started again in the same folder, on each kind of
 * store.
 */
class BuildingSaveLoadTest {
    /** One folder for every case: the plug-in's data folder is fixed at its first start. */
    @TempDir
    static Path folder;
    /**
     * One in-memory MongoDB server for all cases. Only the MongoDB case uses it, but its address
     * goes into every case's config.
     */
    static MongoServer mongo;
    static InetSocketAddress mongoAddress;

    @BeforeAll
    static void startMongoDB() {
        mongo = new MongoServer(new MemoryBackend());
        // bind() opens the server and returns the address that each case writes into the config's
        // database section.
        mongoAddress = mongo.bind();
    }

    @AfterAll
    static void stopMongoDB() {
        mongo.shutdown();
    }

    /**
     * The same stream is passed to both starts of a case, so a failure message shows the log of
     * the first run followed by the second.
     */
    private static StandInServer start(ByteArrayOutputStream out) throws Exception {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        return server;
    }

    /** The building found at the nexus's, the turret's, the extractor's and the regulator's block, with its level, ammo, rules and block. */
    private static List<String> buildings(World world) {
        // The coordinates are where the test below leaves each building. The turret, extractor and
        // regulator stand at y 64 because they were placed on blocks at y 63. Arrays.asList is
        // used because a missing building gives null, which List.of would reject.
        return Arrays.asList(building(world, 3, 63, 3), building(world, 5, 64, 5), building(world, 8, 64, 8), building(world, 9, 64, 9));
    }

    /**
     * Returns null when the block has no land or the land has no building there. Otherwise it
     * returns e.g. "arrow level 2 DISPENSER ammo 20" for the turret or "regulator level 1 LECTERN
     * [DISABLE_TURRETS]" for the regulator.
     */
    private static String building(World world, int x, int y, int z) {
        Land land = Land.getLand(world.getBlockAt(x, y, z));
        KingdomBuilding<?> building = land == null ? null : (KingdomBuilding<?>) land.getKingdomBlock(BlockVector3.of(x, y, z));
        if (building == null) return null;
        return building.getStyle().getName() + " level " + building.getLevel() + " " + building.getBlock().getType()
                + (building instanceof RangedTurret turret ? " ammo " + turret.getAmmo() : "")
                + (building instanceof Regulator regulator ? " " + regulator.getRules() : "");
    }

    @ParameterizedTest
    @EnumSource(value = DatabaseType.class, names = {"H2", "SQLite", "JSON", "YAML", "MongoDB"})
    void buildingsStandAgainAfterARestart(DatabaseType type) throws Exception {
        // Plain text replacements on the bundled config. Each only takes effect if the exact line
        // is present, so the store type, the MongoDB address and port, and the blank user depend
        // on the bundled file's wording.
        BundledConfig.write(folder, config -> config.replace("type: H2", "type: " + type)
                .replace("address: localhost\n  port: 3306", "address: " + mongoAddress.getHostString() + "\n  port: " + mongoAddress.getPort())
                .replace("user: kingdoms", "user: ''"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = start(out);
        try {
            Player alex = server.join("alex");
            World world = alex.getWorld();
            server.dispatchCommand(alex, "k create Rome");
            // Alex is made operator before the admin item commands further down.
            server.dispatchCommand(server.getConsoleSender(), "op alex");
            // Resource points are added straight to the kingdom's model rather than through a
            // command.
            Kingdom.getKingdom("Rome").getResourcePoints().add(100);
            server.dispatchCommand(alex, "k nexus");
            server.use(alex, world.getBlockAt(3, 63, 3));
            server.dispatchCommand(alex, "k admin item turret arrow");
            // The first use places the turret on top of the block at y 63, so it stands at y 64.
            // The second use is on the turret itself, and the two clicks that follow go to the
            // menu it opens.
            server.use(alex, world.getBlockAt(5, 63, 5));
            server.use(alex, world.getBlockAt(5, 64, 5));
            // Slot 3 fills the ammo and slot 5 upgrades; the expected "ammo 20" and "level 2"
            // below reflect these two clicks.
            server.click(alex, 3, ClickType.LEFT); // fill ammo
            server.click(alex, 5, ClickType.LEFT); // upgrade
            server.dispatchCommand(alex, "k admin item structure extractor");
            server.use(alex, world.getBlockAt(8, 63, 8));
            server.dispatchCommand(alex, "k admin item structure regulator");
            server.use(alex, world.getBlockAt(9, 63, 9));
            // As with the turret, the regulator is placed on y 63 and then used at y 64. Slot 3 of
            // its menu sets the DISABLE_TURRETS rule.
            server.use(alex, world.getBlockAt(9, 64, 9));
            server.click(alex, 3, ClickType.LEFT); // turrets off
            // The log is passed as a lazy message, so it is only turned into text when the
            // assertion fails.
            assertEquals(List.of("nexus level 1 BEACON", "arrow level 2 DISPENSER ammo 20", "extractor level 1 HOPPER", "regulator level 1 LECTERN [DISABLE_TURRETS]"), buildings(world), out::toString);
        } finally {
            // Shutting down in finally stops the server even after a failed assertion, so the next
            // start in the same folder begins from a stopped server.
            server.shutdown();
        }

        server = start(out);
        try {
            Player alex = server.join("alex");
            // Nothing is placed after the restart, so these descriptions can only come from what
            // the store kept.
            assertEquals(List.of("nexus level 1 BEACON", "arrow level 2 DISPENSER ammo 20", "extractor level 1 HOPPER", "regulator level 1 LECTERN [DISABLE_TURRETS]"), buildings(alex.getWorld()), out::toString);
            server.use(alex, alex.getWorld().getBlockAt(3, 63, 3));
            // replaceAll("§.", "") strips Minecraft's two-character formatting codes, leaving the
            // plain title to compare.
            assertEquals("Rome Nexus", alex.getOpenInventory().getTitle().replaceAll("§.", ""), out::toString);
        } finally {
            server.shutdown();
        }
    }
}
