/*
 * Round-trip tests of the data layer on each store type, without a game server. Town is a keyed
 * record, and TownHandler writes it through nested sections, a UUID list, a string-to-int map and
 * a list of sections, then reads it back by the same names. TownCenter registers one manager for
 * it in a DataCenter. A test saves towns through one center, closes it and loads them through a
 * new center on the same folder. Other tests break a stored record, either a JSON file or an SQL
 * column, and check how loading treats it. The MongoDB server and the config pointing at it are
 * set up once for the class.
 */
package org.renvaro.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.base.Keyed;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.centers.DataCenter;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.data.database.dataprovider.StdIdDataType;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;
import org.renvaro.data.managers.base.KeyedDataManager;

/**
 * An object with a nested section, a list, a map and UUIDs is saved by one data center and loaded back equal by the
 * next one on the same store; a missing or broken record is taken as missing.
 */
class DataStoresTest {
    record Home(String world, int x, int y, int z) {}

    /**
     * Record equality compares every component, so a loaded town equals the saved one only if each
     * field, list and map comes back with equal content.
     */
    record Town(UUID id, String name, UUID mayor, UUID nation, Home home, double taxRate, boolean open,
                List<UUID> members, Map<String, Integer> upgrades, List<String> notes) implements Keyed<UUID> {
        @Override
        public UUID getKey() {
            return id;
        }
    }

    static final class TownHandler extends KeyedDataHandler<UUID, Town> {
        TownHandler() {
            // The id is stored as a UUID, and "home" is given to the SQL properties through
            // ofSimpleLocation.
            super(StdIdDataType.UUID, new SQLDataHandlerProperties(SQLDataHandlerProperties.ofSimpleLocation("home")));
        }

        @Override
        public void save(SectionableDataSetter setter, Town town) {
            setter.setString("name", town.name());
            setter.setUUID("mayor", town.mayor());
            setter.setUUID("nation", town.nation());
            SectionableDataSetter home = setter.createSection("home");
            home.setString("world", town.home().world());
            home.setInt("x", town.home().x());
            home.setInt("y", town.home().y());
            home.setInt("z", town.home().z());
            SectionableDataSetter settings = setter.createSection("settings");
            settings.setDouble("taxRate", town.taxRate());
            settings.createSection("access").setBoolean("open", town.open());
            setter.get("members").setCollection(town.members(), (slot, member) -> slot.setUUID(member));
            // Each map entry stores its key as a string and its value as an int through the
            // entry's value provider.
            setter.get("upgrades").setMap(town.upgrades(), (key, entry, level) -> {
                entry.setString(key);
                entry.getValueProvider().setInt(level);
            });
            // Each note is written as its own section with a "text" key, not as a bare string. A
            // note that looks like "{not a section}" must therefore still come back as plain text.
            setter.get("notes").setCollection(town.notes(), (slot, note) -> slot.createSection().setString("text", note));
        }

        @Override
        public Town load(SectionableDataGetter getter, UUID id) {
            SectionableDataGetter home = getter.get("home").asSection();
            SectionableDataGetter settings = getter.get("settings");
            return new Town(id, getter.getString("name"), getter.get("mayor").asUUID(), getter.get("nation").asUUID(),
                    new Home(home.getString("world"), home.getInt("x"), home.getInt("y"), home.getInt("z")),
                    settings.getDouble("taxRate"), settings.get("access").get("open").asBoolean(),
                    getter.get("members").asCollection(new ArrayList<UUID>(), (list, member) -> list.add(member.asUUID())),
                    getter.get("upgrades").asMap(new LinkedHashMap<String, Integer>(), (map, key, level) -> map.put(key.asString(), level.asInt())),
                    getter.get("notes").asCollection(new ArrayList<String>(), (list, note) -> list.add(note.getString("text"))));
        }
    }

    static final class TownCenter extends DataCenter {
        final KeyedDataManager<UUID, Town> towns;

        TownCenter(DatabaseType type, Path folder) {
            super(Namespace.kingdoms("TEST"), type, folder);
            // The database is named "towns". The JSON store keeps each town in towns/<id>.json
            // under the folder, and SQL uses a "towns" table, as the tests that break records rely
            // on.
            towns = register(new KeyedDataManager<>(Namespace.kingdoms("TOWNS"), createDatabase("towns", new TownHandler())));
        }
    }

    static MongoServer mongo;
    @TempDir
    static Path configFolder;

    /**
     * The config is written and loaded before any TownCenter is created. It points the database
     * settings at the in-memory MongoDB server with a blank user.
     */
    @BeforeAll
    static void startMongoDB() throws Exception {
        mongo = new MongoServer(new MemoryBackend());
        InetSocketAddress address = mongo.bind();
        Files.writeString(configFolder.resolve("config.yml"),
                "database:\n  address: " + address.getHostString() + "\n  port: " + address.getPort() + "\n  user: ''\n");
        KingdomsConfig.load(configFolder);
    }

    @AfterAll
    static void stopMongoDB() {
        mongo.shutdown();
    }

    /**
     * Random ids keep towns distinct. The null nation, the negative y and z and the note that
     * looks like a section test edge cases of the round trip.
     */
    static Town town(String name) {
        return new Town(UUID.randomUUID(), name, UUID.randomUUID(), null, new Home("world", 12, -64, -7), 0.25, true,
                List.of(UUID.randomUUID(), UUID.randomUUID()), Map.of("kingdoms:walls", 3, "kingdoms:farms", 1),
                List.of("founded", "{not a section}"));
    }

    @ParameterizedTest
    @EnumSource(value = DatabaseType.class, names = {"H2", "SQLite", "JSON", "YAML", "MongoDB"})
    void savedObjectsLoadBackEqualAfterARestart(DatabaseType type, @TempDir Path folder) {
        Town town = town("Rivermouth");
        Town other = town("Oakvale");
        // Closing the first center is what leaves both towns in the store for the second center.
        // The test expects this whichever flag cache was given.
        try (TownCenter center = new TownCenter(type, folder)) {
            center.towns.cache(town, true);
            center.towns.cache(other, false);
        }

        try (TownCenter center = new TownCenter(type, folder)) {
            // Loading by id must give back an equal town. The size of 2, with only one town loaded
            // so far, shows that size counts the stored records, not just the cached ones.
            assertEquals(town, center.towns.getOrLoadData(town.id()));
            assertEquals(2, center.towns.size());
            center.towns.loadAllData(true);
            assertEquals(other, center.towns.getLoadedData().stream().filter(t -> t.id().equals(other.id())).findFirst().orElseThrow());
            // Deleting a town removes it from the store, so the count drops from 2 to 1.
            center.towns.delete(other);
            assertEquals(1, center.towns.size());
        }
    }

    @Test
    void aMissingOrBrokenRecordIsTakenAsMissing(@TempDir Path folder) throws Exception {
        Town kept = town("Kept");
        Town broken = town("Broken");
        try (TownCenter center = new TownCenter(DatabaseType.JSON, folder)) {
            center.towns.cache(kept, false);
            center.towns.cache(broken, false);
        }
        // Overwrites the broken town's JSON file with text that stops inside the members array, so
        // the file cannot be parsed.
        Files.writeString(folder.resolve("towns").resolve(broken.id() + ".json"), "{\"name\": \"Broken\", \"members\": [");

        try (TownCenter center = new TownCenter(DatabaseType.JSON, folder)) {
            // An id that was never stored loads as null, not as an error.
            assertNull(center.towns.getOrLoadData(UUID.randomUUID()));
            // Asking the database directly shows the broken file throws IllegalStateException. The
            // manager's getOrLoadData turns that into null, and loadAllData skips the record,
            // returning only the kept town.
            assertThrows(IllegalStateException.class, () -> center.towns.getDatabase().load(broken.id()));
            assertNull(center.towns.getOrLoadData(broken.id()));
            assertEquals(List.of(kept), List.copyOf(center.towns.loadAllData(true)));
        }
    }

    @Test
    void aBrokenSQLColumnFailsOnlyItsRecord(@TempDir Path folder) throws Exception {
        Town broken = town("Broken");
        try (TownCenter center = new TownCenter(DatabaseType.H2, folder)) {
            center.towns.cache(broken, true);
            // The row is changed behind the manager's back. The members column gets a JSON array
            // whose only entry is not a UUID, and loading that record must then throw
            // IllegalStateException.
            try (Connection connection = center.getSqlConnectionProvider().getConnection();
                 PreparedStatement statement = connection.prepareStatement("UPDATE \"towns\" SET \"members\" = ? WHERE \"id\" = ?")) {
                statement.setString(1, "[\"not a UUID\"]");
                statement.setString(2, broken.id().toString());
                statement.executeUpdate();
            }
            assertThrows(IllegalStateException.class, () -> center.towns.getDatabase().load(broken.id()));
        }
    }
}
