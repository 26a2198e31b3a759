package org.renvaro.data.centers;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.base.Keyed;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.KeyedDatabase;
import org.renvaro.data.database.file.FlatFileDatabase;
import org.renvaro.data.database.mongo.MongoDBDatabase;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.database.sql.base.SQLDatabase;
import org.renvaro.data.database.sql.connection.SQLConnectionProvider;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;
import org.renvaro.data.managers.base.DataManager;
import org.renvaro.main.KLogger;

/**
 * Opens the store of the chosen {@link DatabaseType} and holds the data managers that keep their objects in it.
 * The subclasses create their managers with {@link #createDatabase(String, KeyedDataHandler)} and
 * {@link #register(DataManager)}.
 */
public abstract class DataCenter implements AutoCloseable {
    private final Namespace namespace;
    private final DatabaseType databaseType;
    private final Path dataFolder;
    private final SQLConnectionProvider sqlConnectionProvider;
    private final MongoClient mongoClient;
    private final MongoDatabase mongoDatabase;
    /**
     * Insertion order is kept, so managers are saved in the order they were registered.
     */
    private final Map<Namespace, DataManager<?>> registry = new LinkedHashMap<>();
    /**
     * Hooks run in insertion order. A hook added again under the same namespace replaces the old
     * one but keeps its place.
     */
    private final Map<Namespace, Runnable> signalledSaveHooks = new LinkedHashMap<>();

    /**
     * @param dataFolder where H2, SQLite, JSON and YAML keep the data; MySQL, MariaDB, PostgreSQL and MongoDB are
     *                   reached at the address of config.yml.
     */
    protected DataCenter(Namespace namespace, DatabaseType databaseType, Path dataFolder) {
        this.namespace = Objects.requireNonNull(namespace);
        this.databaseType = Objects.requireNonNull(databaseType);
        this.dataFolder = dataFolder;

        // The connection opens during construction. If it fails, the center is never built and no
        // manager is created.
        if (databaseType.isSQL()) {
            sqlConnectionProvider = SQLConnectionProvider.getProvider(dataFolder, databaseType);
            try {
                sqlConnectionProvider.connect();
            } catch (SQLException ex) {
                // Rethrown unchecked so that the constructors need not declare SQLException.
                throw new IllegalStateException("Cannot connect to the " + databaseType + " database", ex);
            }
        } else {
            sqlConnectionProvider = null;
        }

        if (databaseType == DatabaseType.MongoDB) {
            // Only the address and port go into the connection string. The credentials are added
            // separately.
            MongoClientSettings.Builder settings = MongoClientSettings.builder().applyConnectionString(new ConnectionString(
                    "mongodb://" + KingdomsConfig.DATABASE_ADDRESS.getString() + ':' + KingdomsConfig.DATABASE_PORT.getInt()));
            String user = KingdomsConfig.DATABASE_USER.getString();
            String database = KingdomsConfig.DATABASE_DATABASE.getString();
            // An empty user means connecting without authentication. Otherwise the user is checked
            // against the configured database.
            if (!user.isEmpty()) {
                settings.credential(MongoCredential.createCredential(user, database, KingdomsConfig.DATABASE_PASSWORD.getString().toCharArray()));
            }
            // Created before any manager needs it, and closed again in close().
            mongoClient = MongoClients.create(settings.build());
            mongoDatabase = mongoClient.getDatabase(database);
        } else {
            mongoClient = null;
            mongoDatabase = null;
        }
    }

    /**
     * The store of the given table (a table, a folder or a collection) in this center's database.
     */
    protected <K, T extends Keyed<K>> KeyedDatabase<K, T> createDatabase(String table, KeyedDataHandler<K, T> handler) {
        // Every SQL type shares one connection provider. That case is handled first because the
        // switch lists only the other types.
        if (databaseType.isSQL()) return new SQLDatabase<>(sqlConnectionProvider, table, handler);
        switch (databaseType) {
            case MongoDB:
                return new MongoDBDatabase<>(mongoDatabase.getCollection(table), handler);
            case JSON:
            case YAML:
                return new FlatFileDatabase<>(dataFolder, databaseType, table, handler);
            default:
                // Reached for any type that is neither SQL nor listed above.
                throw new UnsupportedOperationException("Unknown database type " + databaseType);
        }
    }

    protected <M extends DataManager<?>> M register(M manager) {
        // putIfAbsent keeps the first manager and rejects a second one under the same namespace.
        // Returning the manager lets a subclass register it and assign its field in one line.
        if (registry.putIfAbsent(manager.getNamespace(), manager) != null)
            throw new IllegalArgumentException("A data manager is already registered as " + manager.getNamespace());
        return manager;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * The connections to the SQL database, or null if the data isn't kept in one.
     */
    public SQLConnectionProvider getSqlConnectionProvider() {
        return sqlConnectionProvider;
    }

    public Map<Namespace, DataManager<?>> getRegistry() {
        return Collections.unmodifiableMap(registry);
    }

    public Collection<DataManager<?>> getAllDataManagers() {
        return Collections.unmodifiableCollection(registry.values());
    }

    /**
     * Runs before every full save, e.g. to put pending values into the objects that are saved.
     */
    public void addSignalledSaveHook(Namespace namespace, Runnable hook) {
        // A later hook under the same namespace replaces the earlier one.
        signalledSaveHooks.put(namespace, hook);
    }

    private void runSignalledSaveHooks() {
        for (Map.Entry<Namespace, Runnable> hook : signalledSaveHooks.entrySet()) {
            // Throwable is caught so that a failing hook neither stops the others nor stops the
            // save that follows.
            try {
                hook.getValue().run();
            } catch (Throwable ex) {
                KLogger.error("Save hook " + hook.getKey() + " failed:");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Saves every object of every manager now.
     */
    public void signalFullSave() {
        // The hooks run first, so the values they put into objects are included in the save.
        runSignalledSaveHooks();
        // close() passes true instead of false.
        for (DataManager<?> manager : registry.values()) manager.saveAll(false);
    }

    /**
     * Saves everything, drops it from memory and closes the connections.
     */
    @Override
    public void close() {
        // Hooks and saves run before the connections close, because saving still needs them.
        runSignalledSaveHooks();
        for (DataManager<?> manager : registry.values()) manager.saveAll(true);
        // Both clients are null when the database type doesn't use them.
        if (sqlConnectionProvider != null) sqlConnectionProvider.close();
        if (mongoClient != null) mongoClient.close();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '(' + namespace + ", " + databaseType + ')';
    }
}
