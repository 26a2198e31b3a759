package org.renvaro.data.centers;

import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.mails.Mail;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.handlers.DataHandlerKingdom;
import org.renvaro.data.handlers.DataHandlerKingdomPlayer;
import org.renvaro.data.handlers.DataHandlerLand;
import org.renvaro.data.handlers.DataHandlerMail;
import org.renvaro.data.handlers.DataHandlerNation;
import org.renvaro.data.managers.KingdomManager;
import org.renvaro.data.managers.NationManager;
import org.renvaro.data.managers.base.KeyedDataManager;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;

/**
 * The plugin's data: its kingdoms, nations, players, lands and mails, in the store that config.yml chooses.
 */
public class KingdomsDataCenter extends DataCenter {
    /** Where the stores that keep their data in the plugin's folder (H2, SQLite, JSON, YAML) keep it. */
    public static final Path DATA_FOLDER = Kingdoms.getFolder().resolve("data");

    /**
     * Set only by a constructor called with main true, and cleared by that center's close().
     */
    private static KingdomsDataCenter main;

    private final KingdomManager kingdomManager;
    private final NationManager nationManager;
    private final KeyedDataManager<UUID, KingdomPlayer> kingdomPlayerManager;
    private final KeyedDataManager<SimpleChunkLocation, Land> landManager;
    private final KeyedDataManager<UUID, Mail> mailManager;

    /**
     * @param tablePrefix put before the names of the tables (config.yml's {@code database.tables}), if any.
     * @param loadAll     whether the kingdoms, nations and lands are loaded now (players and mails are loaded when
     *                    they're asked for).
     * @param silent      whether nothing is said in the console about the loading.
     * @param main        whether it becomes the plugin's data center ({@link #get()}).
     */
    public KingdomsDataCenter(Namespace namespace, DatabaseType type, Path folder, @Nullable String tablePrefix,
                              boolean loadAll, boolean silent, boolean main) {
        super(namespace, type, folder);
        // A null prefix leaves the table names exactly as configured. For example, prefix "test_"
        // and table "kingdoms" give "test_kingdoms".
        String prefix = tablePrefix == null ? "" : tablePrefix;
        // Managers are registered in this order, and DataCenter saves them in the same order.
        kingdomManager = register(new KingdomManager(createDatabase(prefix + KingdomsConfig.DATABASE_TABLES_KINGDOMS.getString(), DataHandlerKingdom.INSTANCE)));
        nationManager = register(new NationManager(createDatabase(prefix + KingdomsConfig.DATABASE_TABLES_NATIONS.getString(), DataHandlerNation.INSTANCE)));
        kingdomPlayerManager = register(new KeyedDataManager<>(Namespace.kingdoms("PLAYERS"),
                createDatabase(prefix + KingdomsConfig.DATABASE_TABLES_PLAYERS.getString(), DataHandlerKingdomPlayer.INSTANCE)));
        landManager = register(new KeyedDataManager<>(Namespace.kingdoms("LANDS"),
                createDatabase(prefix + KingdomsConfig.DATABASE_TABLES_LANDS.getString(), DataHandlerLand.INSTANCE)));
        mailManager = register(new KeyedDataManager<>(Namespace.kingdoms("MAILS"),
                createDatabase(prefix + KingdomsConfig.DATABASE_TABLES_MAILS.getString(), DataHandlerMail.INSTANCE)));

        // Set before loading, so get() already returns this center while the data loads.
        if (main) KingdomsDataCenter.main = this;
        // Players and mails are never loaded here, even when loadAll is true.
        if (loadAll) {
            kingdomManager.loadAllData(true);
            nationManager.loadAllData(true);
            landManager.loadAllData(true);
            // The counts are logged only when everything was loaded.
            if (!silent) KLogger.info("Loaded " + kingdomManager.loadedCount() + " kingdoms, " + nationManager.loadedCount()
                    + " nations and " + landManager.loadedCount() + " lands from " + type + '.');
        }
    }

    /**
     * The plugin's data center.
     */
    public static KingdomsDataCenter get() {
        return main;
    }

    /**
     * Opens the store that config.yml chooses ({@code database.type}), loads it, and makes it the plugin's data
     * center.
     *
     * @throws IllegalArgumentException if the chosen type is unknown.
     */
    public static KingdomsDataCenter createDefault() {
        String name = KingdomsConfig.DATABASE_TYPE.getString();
        DatabaseType type = null;
        // Matched ignoring case and surrounding spaces. If no type matches, type stays null.
        for (DatabaseType value : DatabaseType.values())
            if (value.name().equalsIgnoreCase(name.trim())) type = value;
        // The message shows the configured name lower-cased but not trimmed.
        if (type == null) throw new IllegalArgumentException("Unknown database type in config.yml: " + name.toLowerCase(Locale.ENGLISH));
        // No table prefix. Everything is loaded, the load is logged, and the center becomes the
        // plugin's one.
        return new KingdomsDataCenter(Namespace.kingdoms("MAIN"), type, DATA_FOLDER, null, true, false, true);
    }

    public KingdomManager getKingdomManager() {
        return kingdomManager;
    }

    public NationManager getNationManager() {
        return nationManager;
    }

    public KeyedDataManager<UUID, KingdomPlayer> getKingdomPlayerManager() {
        return kingdomPlayerManager;
    }

    public KeyedDataManager<SimpleChunkLocation, Land> getLandManager() {
        return landManager;
    }

    /** The mails' manager. */
    public KeyedDataManager<UUID, Mail> getMtg() {
        return mailManager;
    }

    @Override
    public void close() {
        // Everything is saved before the static reference is cleared. The reference is cleared
        // only if it still points to this center.
        super.close();
        if (main == this) main = null;
    }
}
