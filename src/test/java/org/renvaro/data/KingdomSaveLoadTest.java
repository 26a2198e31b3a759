package org.renvaro.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.data.database.sql.DatabaseType;

import standin.server.StandInServer;

/**
 * A kingdom made from the start, with members, ranks, lands, relations and logs, is there again, equal, after the
 * stand-in server is stopped and started again in the same folder, on each kind of store.
 */
class KingdomSaveLoadTest {
    /** One folder for every case: the plug-in's data folder is fixed at its first start. */
    @TempDir
    static Path folder;
    static MongoServer mongo;
    static InetSocketAddress mongoAddress;

    @BeforeAll
    static void startMongoDB() {
        mongo = new MongoServer(new MemoryBackend());
        mongoAddress = mongo.bind();
    }

    @AfterAll
    static void stopMongoDB() {
        mongo.shutdown();
    }

    /** What the store must keep of the kingdom and its members. */
    private static List<Object> snapshot(Kingdom kingdom) {
        List<Object> state = new ArrayList<>();
        state.add(kingdom.getId());
        state.add(kingdom.getName());
        state.add(kingdom.getKingId());
        state.add(new TreeSet<>(kingdom.getMembers()));
        for (Rank rank : kingdom.getRanks()) state.add(rank.getNode() + ' ' + rank.getName() + ' ' + rank.getPriority() + ' ' + rank.getMaxClaims());
        state.add(new TreeSet<>(kingdom.getLandLocations().stream().map(SimpleChunkLocation::toString).toList()));
        state.add(new TreeMap<>(kingdom.getRelations()));
        state.add("bank " + kingdom.getBank().get() + ", resource points " + kingdom.getResourcePoints().get());
        state.add(kingdom.unsafeGetChampionType());
        kingdom.getLogs().forEach(log -> state.add(log.getClass().getSimpleName() + '@' + log.getTime()));
        for (KingdomPlayer member : kingdom.getKingdomPlayers()) state.add(member.getId() + " " + member.getKingdomId() + ' ' + member.getRankNode());
        Land land = Land.getLand(new SimpleChunkLocation("world", 0, 0));
        state.add(land == null ? null : land.getKingdomId());
        return state;
    }

    private static StandInServer start(ByteArrayOutputStream out) throws Exception {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        return server;
    }

    @ParameterizedTest
    @EnumSource(value = DatabaseType.class, names = {"H2", "JSON", "MongoDB"})
    void aKingdomIsThereAgainEqualAfterARestart(DatabaseType type) throws Exception {
        // Same config edits as the other restart tests: store type, MongoDB address and port, and
        // a blank user.
        BundledConfig.write(folder, config -> config.replace("type: H2", "type: " + type)
                .replace("address: localhost\n  port: 3306", "address: " + mongoAddress.getHostString() + "\n  port: " + mongoAddress.getPort())
                .replace("user: kingdoms", "user: ''"));
        // A second champion type for Rome to choose.
        try (InputStream champions = KingdomSaveLoadTest.class.getResourceAsStream("/champion-upgrades.yml")) {
            // Adds an "archer" entry before "knight" in a copy of the bundled champion upgrades.
            // The copy is written before the first start, so setChampionType("archer") below has
            // an entry to refer to.
            Files.writeString(folder.resolve("plugins/Kingdoms/champion-upgrades.yml"), new String(champions.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("  knight:", "  archer:\n    base:\n      type: SKELETON\n  knight:"));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = start(out);
        List<Object> saved;
        try {
            // Dave joins Rome, so Rome has two members, alex and dave; bob founds Carthage.
            Player alex = server.join("alex"), bob = server.join("bob"), dave = server.join("dave");
            server.dispatchCommand(alex, "k create Rome");
            server.dispatchCommand(bob, "k create Carthage");
            server.dispatchCommand(dave, "k join Rome");
            // Each king asks the other for an alliance, and the assertion below checks that Rome
            // ends up with ALLY towards Carthage.
            server.dispatchCommand(alex, "k ally Carthage");
            server.dispatchCommand(bob, "k ally Rome");
            Kingdom rome = Kingdom.getKingdom("Rome");
            assertNotNull(rome, out::toString);
            // The extra rank, bank money, points and champion type are set on the model directly,
            // not through commands. Only the store can bring them back after the restart.
            rome.getRanks().add(new Rank("recruit", "Recruit", "&7", "", null, 3, 1, EnumSet.of(StandardKingdomPermission.BUILD)));
            rome.getBank().add(100);
            rome.getResourcePoints().add(7);
            rome.setChampionType("archer");
            assertEquals(KingdomRelation.ALLY, rome.getRelations().get(Kingdom.getKingdom("Carthage").getId()), out::toString);
            assertEquals(2, rome.getMembers().size());
            // Logs must exist so that the snapshot covers their saving.
            assertFalse(rome.getLogs().isEmpty());
            // The snapshot is taken before shutdown, so the second start must find everything the
            // shutdown stored.
            saved = snapshot(rome);
        } finally {
            server.shutdown();
        }

        server = start(out);
        try {
            Kingdom rome = Kingdom.getKingdom("Rome");
            assertNotNull(rome, out::toString);
            assertEquals(saved, snapshot(rome));
        } finally {
            server.shutdown();
        }
    }
}
