package org.renvaro.config;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.renvaro.config.accessor.EnumConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.config.adapters.YamlContainer;
import org.renvaro.utils.time.TimeUtils;

/**
 * The options of config.yml, each with its path and its default value. The file is copied from the
 * bundled config.yml to the data folder at the first start and read from there by {@link #load(Path)}.
 */
public enum KingdomsConfig implements EnumConfig {
    DEBUG("debug", false),
    UPDATES_CHECK("updates.check", true),
    UPDATES_DOWNLOAD("updates.download", false),
    UPDATES_PATH("updates.path", ""),
    ADDONS_META_URL("addons.meta-url", "https://repo.example/project/master/addons/addon-meta.yml"),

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

    BACKUPS_FOLDER("backups.folder", "backups"),
    BACKUPS_INTERVAL("backups.interval", "1d"),
    BACKUPS_IGNORE_TODAYS_BACKUP("backups.ignore-todays-backup", false),
    BACKUPS_DELETE_BACKUPS_OLDER_THAN("backups.delete-backups-older-than", 30),
    BACKUPS_ENABLED_DATA("backups.enabled.data", true),
    BACKUPS_ENABLED_CONFIGS("backups.enabled.configs", true),
    BACKUPS_ENABLED_CHUNK_SNAPSHOTS("backups.enabled.chunk-snapshots", false),
    MAX_MEMBERS_KINGDOMS("max-members.kingdoms", "10"),
    MAX_MEMBERS_NATIONS("max-members.nations", "10"),
    GROUP_LEVELS_KINGDOMS_FORCE("group-levels.kingdoms.force", -1),
    GROUP_LEVELS_NATIONS_FORCE("group-levels.nations.force", -1),
    HOME_CLAIMED("home.claimed", true),
    INVITATIONS_CODES_GENERATOR_LENGTH_MIN("invitations.codes.generator.length.min", 6),
    INVITATIONS_CODES_GENERATOR_LENGTH_MAX("invitations.codes.generator.length.max", 8),
    INVITATIONS_CODES_GENERATOR_CHARACTERS("invitations.codes.generator.characters", "abcdefghijklmnopqrstuvwxyz0123456789"),
    ECONOMY_BANK_LIMIT_KINGDOMS("economy.bank-limit.kingdoms", 1000000000d),
    ECONOMY_BANK_LIMIT_NATIONS("economy.bank-limit.nations", 1000000000d),
    TAX_KINGDOMS_SCALING("tax.kingdoms.scaling", "0"),
    TAX_KINGDOMS_PACIFISM_FACTOR("tax.kingdoms.pacifism-factor", "0"),
    TAX_KINGDOMS_MEMBERS_DEFAULT_EQUATION("tax.kingdoms.members.default-equation", "0"),
    TAX_NATIONS_SCALING("tax.nations.scaling", "0"),
    TAX_NATIONS_MEMBERS_DEFAULT_EQUATION("tax.nations.members.default-equation", "0"),
    TAX_NATIONS_MEMBERS_USE_RESOURCE_POINTS("tax.nations.members.use-resource-points", false),
    GUIS_CLOSE_ON_DAMAGE("guis.close-on-damage", true);

    /**
     * champion-upgrades.yml in the data folder.
     */
    public static YamlContainer CHAMPION_UPGRADES_FILE;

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
        YamlContainer champions = new YamlContainer(dataFolder.resolve("champion-upgrades.yml"), "champion-upgrades.yml");
        champions.load();
        CHAMPION_UPGRADES_FILE = champions;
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

    public double getDouble() {
        KeyedYamlConfigAccessor manager = getManager();
        return manager.isSet() ? manager.getDouble() : ((Number) defaultValue).doubleValue();
    }

    public MathExpression getMathExpression() {
        KeyedYamlConfigAccessor manager = getManager();
        return manager.isSet() ? manager.getMathExpression() : MathCompiler.compile(String.valueOf(defaultValue));
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList() {
        KeyedYamlConfigAccessor manager = getManager();
        return manager.isSet() ? manager.getStringList() : (List<String>) defaultValue;
    }

    /**
     * A length of time written as in {@link TimeUtils#parseTime(String)}; the default when the
     * value is not one.
     */
    public Duration getTime() {
        Long millis = TimeUtils.parseTime(getString());
        if (millis == null) millis = TimeUtils.parseTime(String.valueOf(defaultValue));
        return Duration.ofMillis(millis);
    }

    /**
     * Options of the relations between groups.
     */
    public enum Relations implements EnumConfig {
        /** One section for each relation (ally, truce, ...), with its color, cost and limit. */
        RELATIONS("relations.types"),
        /** How long a relationship request waits for an answer. */
        REQUEST_EXPIRATION("relations.request-expiration"),
        /** Whether two kingdoms of the same nation keep their own relation instead of NATION. */
        PRIORITIZE_KINGDOM_RELATIONS("relations.prioritize-kingdom-relations");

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

    /**
     * Options of the chat.
     */
    public enum Chat implements EnumConfig {
        /** The item in hand in messages: main-hand.replace maps each text to the message it becomes. */
        SHOW_ITEM("chat.show-item"),
        /** The message that those texts become when the hand is empty. */
        SHOW_ITEM_EMPTY("chat.show-item.empty");

        private final String path;

        Chat(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * Options of claiming lands.
     */
    public enum Claims implements EnumConfig {
        MAX_CLAIMS("claims.max-claims");

        private final String path;

        Claims(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * Options of invasions and of the zones of nations.
     */
    public enum Invasions implements EnumConfig {
        CHALLENGES_DURATION("invasions.challenges.duration"),
        STRENGTH_COMPARISON("invasions.strength-comparison"),
        NATIONS_NATION_ZONE_ENABLED("invasions.nations.nation-zone.enabled"),
        NATIONS_NATION_ZONE_RADIUS("invasions.nations.nation-zone.radius");

        private final String path;

        Invasions(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * Options of champion-upgrades.yml.
     */
    public enum ChampionUpgrades implements EnumConfig {
        CHAMPIONS_DEFAULT("champions.default");

        private final String path;

        ChampionUpgrades(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(CHAMPION_UPGRADES_FILE.getConfig(), CHAMPION_UPGRADES_FILE.getDefaults(), path);
        }
    }

    /**
     * The champion types and upgrades of champion-upgrades.yml.
     */
    public static final ConfigFile CHAMPION_UPGRADES = () -> CHAMPION_UPGRADES_FILE;

    /**
     * A whole config file of the plugin.
     */
    @FunctionalInterface
    public interface ConfigFile {
        YamlContainer getContainer();

        /**
         * The whole file, falling back to its default values.
         */
        default YamlConfigAccessor accessor() {
            return new YamlConfigAccessor(getContainer().getConfig(), getContainer().getDefaults());
        }
    }

    /**
     * What items are worth in resource points when members donate them to their kingdom.
     */
    public enum ResourcePoints implements EnumConfig {
        /** The worth of one item of each material (material name: worth). */
        WORTH("resource-points.worth"),
        /** The worth of one item of a material that isn't listed; 0 if such items aren't taken. */
        DEFAULT_WORTH("resource-points.default-worth");

        private final String path;

        ResourcePoints(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * The power of players, which their kingdom's power adds up.
     */
    public enum Power implements EnumConfig {
        /** How much power a player loses when they die; their power doesn't go below 0. */
        LOSS_ON_DEATH("power.loss-on-death");

        private final String path;

        Power(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }
}
