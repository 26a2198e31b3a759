package org.renvaro.config;

import java.nio.file.Path;
import java.util.List;

import org.renvaro.config.accessor.EnumConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.utils.config.adapters.YamlContainer;

/**
 * The options of config.yml, each with its path and its default value. The file is copied from the
 * bundled config.yml to the data folder at the first start and read from there by {@link #load(Path)}.
 */
public enum KingdomsConfig implements EnumConfig {
    DEBUG("debug", false),
    UPDATES_CHECK("updates.check", true),
    UPDATES_DOWNLOAD("updates.download", false),
    UPDATES_PATH("updates.path", ""),

    DATABASE_TYPE("database.type", "H2"),
    DATABASE_ADDRESS("database.address", "localhost"),
    DATABASE_PORT("database.port", 3306),
    DATABASE_DATABASE("database.database", "kingdoms"),
    DATABASE_USER("database.user", "kingdoms"),
    DATABASE_PASSWORD("database.password", ""),
    DATABASE_TABLES_KINGDOMS("database.tables.kingdoms", "kingdoms"),
    DATABASE_TABLES_NATIONS("database.tables.nations", "nations"),
    DATABASE_TABLES_PLAYERS("database.tables.players", "players"),
    DATABASE_TABLES_LANDS("database.tables.lands", "lands"),
    DATABASE_TABLES_MAILS("database.tables.mails", "mails"),

    GUIS_CLOSE_ON_DAMAGE("guis.close-on-damage", true);

    /**
     * config.yml in the data folder.
     */
    public static YamlContainer MAIN;

    private final String path;
    private final Object defaultValue;

    KingdomsConfig(String path, Object defaultValue) {
        this.path = path;
        this.defaultValue = defaultValue;
    }

    /**
     * (Re)loads config.yml from the data folder, writing the default file there first if it is missing.
     */
    public static void load(Path dataFolder) {
        YamlContainer main = new YamlContainer(dataFolder.resolve("config.yml"), "config.yml");
        main.load();
        MAIN = main;
    }

    @Override
    public KeyedYamlConfigAccessor getManager() {
        return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
    }

    public boolean getBoolean() {
        KeyedYamlConfigAccessor manager = getManager();
        return manager.isSet() ? manager.getBoolean() : (Boolean) defaultValue;
    }

    public int getInt() {
        KeyedYamlConfigAccessor manager = getManager();
        return manager.isSet() ? manager.getInt() : ((Number) defaultValue).intValue();
    }

    public String getString() {
        KeyedYamlConfigAccessor manager = getManager();
        return manager.isSet() ? manager.getString() : String.valueOf(defaultValue);
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList() {
        KeyedYamlConfigAccessor manager = getManager();
        return manager.isSet() ? manager.getStringList() : (List<String>) defaultValue;
    }
    /**
     * Options of the relations between groups.
     */
    public enum Relations implements EnumConfig {
        /** One section for each relation (ally, truce, ...), with its color, cost and limit. */
        RELATIONS("relations.types");

        private final String path;

        Relations(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * Options of the ranks of groups.
     */
    public enum Ranks implements EnumConfig {
        /** The ranks every new group starts with, from the highest to the lowest. */
        DEFAULTS("ranks.defaults");

        private final String path;

        Ranks(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }
}
