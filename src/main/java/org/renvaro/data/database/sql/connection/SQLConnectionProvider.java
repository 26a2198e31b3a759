package org.renvaro.data.database.sql.connection;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.main.KLogger;

/**
 * Opens JDBC connections to an SQL database: H2 and SQLite keep it in a file of the data folder, MySQL, MariaDB and
 * PostgreSQL are reached at the address, port, database and user of config.yml. From {@link #connect()} until
 * {@link #close()} one connection is kept open, which keeps an embedded database open between uses.
 */
public final class SQLConnectionProvider implements AutoCloseable {
    private final DatabaseType type;
    private final String url;
    private final Properties properties;
    /**
     * A non-null value means connected. getConnection refuses to open connections while this is
     * null.
     */
    private Connection keptOpen;

    private SQLConnectionProvider(DatabaseType type, String url, Properties properties) {
        this.type = type;
        this.url = url;
        this.properties = properties;
    }

    public static SQLConnectionProvider getProvider(Path dataFolder, DatabaseType type) {
        Objects.requireNonNull(type);
        if (!type.isSQL()) throw new IllegalArgumentException(type + " is not an SQL database");

        Properties properties = new Properties();
        String url;
        switch (type) {
            case H2:
                // H2 appends its own file extension to this base name.
                url = "jdbc:h2:file:" + dataFolder.resolve("kingdoms").toAbsolutePath();
                break;
            case SQLite:
                url = "jdbc:sqlite:" + dataFolder.resolve("kingdoms.db").toAbsolutePath();
                break;
            default:
                // Only MySQL, MariaDB and PostgreSQL reach this branch. Each gets its JDBC scheme,
                // with MySQL as the last choice.
                String scheme = type == DatabaseType.PostgreSQL ? "postgresql" : type == DatabaseType.MariaDB ? "mariadb" : "mysql";
                String address = KingdomsConfig.DATABASE_ADDRESS.getString();
                url = "jdbc:" + scheme + "://" + address + ':' + KingdomsConfig.DATABASE_PORT.getInt()
                        + '/' + KingdomsConfig.DATABASE_DATABASE.getString();
                // The credentials travel in the properties, not in the URL.
                properties.setProperty("user", KingdomsConfig.DATABASE_USER.getString());
                properties.setProperty("password", KingdomsConfig.DATABASE_PASSWORD.getString());
                // MariaDB's driver asks for TLS by default, which a server on this machine usually doesn't offer
                // and which a connection that never leaves the machine doesn't need.
                if (type == DatabaseType.MariaDB && isLoopback(address)) properties.setProperty("sslMode", "disable");
        }
        // Only the file databases need the data folder to exist.
        if (!type.isRemote()) {
            try {
                Files.createDirectories(dataFolder);
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot create the data folder " + dataFolder, ex);
            }
        }
        return new SQLConnectionProvider(type, url, properties);
    }

    private static boolean isLoopback(String address) {
        return address.equals("localhost") || address.startsWith("127.") || address.equals("::1") || address.equals("[::1]");
    }

    public DatabaseType getType() {
        return type;
    }

    /**
     * Loads the driver and opens the connection kept until {@link #close()}.
     */
    public synchronized void connect() throws SQLException {
        // A second call does nothing while connected.
        if (keptOpen != null) return;
        try {
            // Loading the driver by name lets it register with DriverManager. A missing driver is
            // reported as an SQLException that names the class.
            Class.forName(type.getDriverClass());
        } catch (ClassNotFoundException ex) {
            throw new SQLException("The driver of " + type + " is missing: " + type.getDriverClass(), ex);
        }
        keptOpen = DriverManager.getConnection(url, properties);
    }

    /**
     * A new connection, to be closed by the caller.
     */
    public Connection getConnection() throws SQLException {
        if (keptOpen == null) throw new IllegalStateException("Not connected to " + type);
        // Every call opens a separate connection, even while one is kept open.
        return DriverManager.getConnection(url, properties);
    }

    @Override
    public synchronized void close() {
        if (keptOpen == null) return;
        try {
            keptOpen.close();
        } catch (SQLException ex) {
            KLogger.error("Failed to close the " + type + " connection: " + ex.getMessage());
        }
        // This is cleared even when closing failed, so connect can open a fresh connection.
        keptOpen = null;
    }
}
