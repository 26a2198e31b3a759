package org.renvaro.config;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
    UPDATES_URL("updates.url", "https://api.spigotmc.org/simple/0.1/index.php?action=getResource&id=77670"),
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
    /**
     * Times such as "1d" are text for getTime, which parses the written value and falls back to
     * parsing this default.
     */
    BACKUPS_INTERVAL("backups.interval", "1d"),
    BACKUPS_IGNORE_TODAYS_BACKUP("backups.ignore-todays-backup", false),
    BACKUPS_DELETE_BACKUPS_OLDER_THAN("backups.delete-backups-older-than", 30),
    BACKUPS_ENABLED_DATA("backups.enabled.data", true),
    BACKUPS_ENABLED_CONFIGS("backups.enabled.configs", true),
    BACKUPS_ENABLED_CHUNK_SNAPSHOTS("backups.enabled.chunk-snapshots", false),
    /**
     * Kept as text, e.g. for getString or getMathExpression; getInt and getDouble cast the default
     * to Number and would throw ClassCastException when the key is unset.
     */
    MAX_MEMBERS_KINGDOMS("max-members.kingdoms", "10"),
    MAX_MEMBERS_NATIONS("max-members.nations", "10"),
    GROUP_LEVELS_KINGDOMS_FORCE("group-levels.kingdoms.force", -1),
    GROUP_LEVELS_NATIONS_FORCE("group-levels.nations.force", -1),
    HOME_CLAIMED("home.claimed", true),
    INVITATIONS_CODES_GENERATOR_LENGTH_MIN("invitations.codes.generator.length.min", 6),
    INVITATIONS_CODES_GENERATOR_LENGTH_MAX("invitations.codes.generator.length.max", 8),
    INVITATIONS_CODES_GENERATOR_CHARACTERS("invitations.codes.generator.characters", "abcdefghijklmnopqrstuvwxyz0123456789"),
    /**
     * A double, so getDouble's cast of the default holds; 1000000000 also fits an int for getInt.
     */
    ECONOMY_BANK_LIMIT_KINGDOMS("economy.bank-limit.kingdoms", 1000000000d),
    ECONOMY_BANK_LIMIT_NATIONS("economy.bank-limit.nations", 1000000000d),
    TAX_KINGDOMS_SCALING("tax.kingdoms.scaling", "0"),
    TAX_KINGDOMS_PACIFISM_FACTOR("tax.kingdoms.pacifism-factor", "0"),
    TAX_KINGDOMS_MEMBERS_DEFAULT_EQUATION("tax.kingdoms.members.default-equation", "0"),
    TAX_NATIONS_SCALING("tax.nations.scaling", "0"),
    TAX_NATIONS_MEMBERS_DEFAULT_EQUATION("tax.nations.members.default-equation", "0"),
    TAX_NATIONS_MEMBERS_USE_RESOURCE_POINTS("tax.nations.members.use-resource-points", false),
    GUIS_CLOSE_ON_DAMAGE("guis.close-on-damage", true),

    // The /k command and the options its commands read.
    COMMAND_NAME("command.name", "k"),
    /**
     * When the key is unset, getStringList returns this same list: Arrays.asList has a fixed size
     * and the empty lists below can't change at all, so callers copy it before changing it.
     */
    COMMAND_ALIASES("command.aliases", java.util.Arrays.asList("kingdom", "kingdoms")),
    COMMAND_DISPLAY_NAME("command.display-name", "/k"),
    COMMAND_SPACE_TEXT("command.space-text", "::"),
    ANNOUNCEMENTS_CREATE_KINGDOM("announcements.create.kingdom", true),
    ANNOUNCEMENTS_CREATE_NATION("announcements.create.nation", true),
    CREATION_KINGDOMS_SHOW_KINGDOM_TYPE_GUI("creation.kingdoms.show-kingdom-type-gui", false),
    CREATION_KINGDOMS_SOUND("creation.kingdoms.sound", "ENTITY_PLAYER_LEVELUP"),
    CREATION_NATIONS_NEWBIE_PROTECTION("creation.nations.newbie-protection", "0"),
    CREATION_NATIONS_SOUND("creation.nations.sound", "ENTITY_PLAYER_LEVELUP"),
    DISBAND_ANNOUNCE("disband.announce", true),
    DISBAND_CONFIRM("disband.confirm", true),
    /**
     * A plain number; read with getTimeMillis(TimeUnit), it counts in the unit given.
     */
    DISBAND_CONFIRMATION_EXPIRATION("disband.confirmation-expiration", 10),
    DISBAND_USE_GUI("disband.use-gui", false),
    ECONOMY_BANK_DEPOSIT_ENABLED("economy.bank.deposit.enabled", true),
    ECONOMY_BANK_DEPOSIT_MIN("economy.bank.deposit.min", 1d),
    ECONOMY_BANK_WITHDRAW_ENABLED("economy.bank.withdraw.enabled", true),
    ECONOMY_BANK_WITHDRAW_MIN("economy.bank.withdraw.min", 1d),
    ECONOMY_COSTS_CREATE_KINGDOM("economy.costs.create.kingdom", 0d),
    ECONOMY_COSTS_CREATE_NATION("economy.costs.create.nation", 0d),
    ECONOMY_COSTS_TAG_KINGDOM("economy.costs.tag.kingdom", 0d),
    ECONOMY_COSTS_RENAME_KINGDOM("economy.costs.rename.kingdom", 0d),
    ECONOMY_CREATE_CONFIRMATION("economy.create-confirmation", "10s"),
    HOME_CHECK_SAFE_OTHERS("home.check-safe.others", true),
    HOME_CHECK_SAFE_SELF("home.check-safe.self", false),
    HOME_SET_ON_CREATE("home.set-on-create", true),
    HOME_TELEPORT_DELAY("home.teleport-delay", 3),
    HOME_USE_NEXUS_IF_NOT_SET("home.use-nexus-if-not-set", true),
    HOME_USE_TIMER_MESSAGE("home.use-timer-message", true),
    INVITATIONS_ALLOW_FROM_OTHER_KINGDOMS("invitations.allow-from-other-kingdoms", true),
    INVITATIONS_ALLOW_MULTIPLE_INVITES("invitations.allow-multiple-invites", true),
    INVITATIONS_ALLOW_OFFLINE_INVITES("invitations.allow-offline-invites", true),
    /**
     * A null default: read through getManager(); when the key is unset, getString gives the text
     * "null", getStringList gives null, and getBoolean, getInt and getDouble throw
     * NullPointerException.
     */
    INVITATIONS_ALLOW_OTHER_CONDITIONS("invitations.allow-other-conditions", null),
    INVITATIONS_ANNOUNCE("invitations.announce", true),
    INVITATIONS_EXPIRATION_DEFAULT_EXPIRE("invitations.expiration.default-expire", "1d"),
    KINGDOM_LORE_ALLOW_COLORS("kingdom-lore.allow-colors", true),
    KINGDOM_LORE_ALLOW_NON_ENGLISH("kingdom-lore.allow-non-english", false),
    KINGDOM_LORE_ALLOW_SYMBOLS("kingdom-lore.allow-symbols", true),
    KINGDOM_LORE_BLACKLISTED_NAMES("kingdom-lore.blacklisted-names", java.util.Collections.emptyList()),
    KINGDOM_LORE_IGNORE_COLORS("kingdom-lore.ignore-colors", true),
    KINGDOM_LORE_MAX_LENGTH("kingdom-lore.max-length", 100),
    KINGDOM_LORE_REMOVE_KEYWORDS("kingdom-lore.remove-keywords", java.util.Arrays.asList("remove", "clear")),
    KINGDOM_NAME_ALLOW_SPACES("kingdom-name.allow-spaces", false),
    KINGDOM_NAME_ALLOW_NON_ENGLISH("kingdom-name.allow-non-english", false),
    KINGDOM_NAME_ALLOW_SYMBOLS("kingdom-name.allow-symbols", false),
    KINGDOM_NAME_MIN_LENGTH("kingdom-name.min-length", 3),
    KINGDOM_NAME_MAX_LENGTH("kingdom-name.max-length", 16),
    KINGDOM_NAME_IGNORE_COLORS("kingdom-name.ignore-colors", true),
    KINGDOM_NAME_BLACKLISTED_NAMES("kingdom-name.blacklisted-names", java.util.Collections.emptyList()),
    NATION_NAME_ALLOW_SPACES("nation-name.allow-spaces", false),
    NEXUS_ACTIONBAR_ENABLED("nexus.actionbar.enabled", true),
    NEXUS_ACTIONBAR_KEEP("nexus.actionbar.keep", true),
    NEXUS_DISABLE_PLACE_MODE_ON_DAMAGE("nexus.disable-place-mode.on-damage", true),
    NEXUS_DISABLE_PLACE_MODE_OUT_OF_LAND("nexus.disable-place-mode.out-of-land", true),
    NEXUS_PLACE_ON_CREATE("nexus.place-on-create", false),
    NEXUS_REPLACE_LEFT_CLICK("nexus.replace.left-click", true),
    NEXUS_REPLACE_RIGHT_CLICK("nexus.replace.right-click", true),
    TAGS_ALLOW_NON_ENGLISH("tags.allow-non-english", false),
    TAGS_ALLOW_NUMBERS("tags.allow-numbers", true),
    TAGS_ALLOW_SPACES("tags.allow-spaces", false),
    TAGS_ALLOW_SYMBOLS("tags.allow-symbols", false),
    TAGS_ATTEMPT_AUTOMATIC_SETTING("tags.attempt-automatic-setting", null),
    TAGS_BLACKLISTED_NAMES("tags.blacklisted-names", java.util.Collections.emptyList()),
    TAGS_IGNORE_COLORS("tags.ignore-colors", true),
    TAGS_MAX_LENGTH("tags.max-length", 6),
    TAGS_MIN_LENGTH("tags.min-length", 2),

    // Language packs (/k admin languagePack).
    LANGUAGES_REPOSITORY_URL("languages.repository-url", "https://repo.example/project/master/languages/"),
    // Taxes collected by managers.daily.TaxManager.
    TAX_KINGDOMS_AGE("tax.kingdoms.age", "3"),
    TAX_NATIONS_ENABLED("tax.nations.enabled", false),
    TAX_NATIONS_AGE("tax.nations.age", "3"),
    TAX_NATIONS_USE_RESOURCE_POINTS("tax.nations.use-resource-points", false),
    TAX_NATIONS_DISBAND_IF_CANT_PAY("tax.nations.disband-if-cant-pay", false),
    TAX_NATIONS_MEMBERS_KICK_IF_CANT_PAY("tax.nations.members.kick-if-cant-pay", false),
    /**
     * A clock time as text, read with getString.
     */
    TAX_TIME("tax.time", "00:00"),

    // The hammer that swings over a building while it is built (utils.display.models.SwingAnimation).
    BUILDING_VISUALS_HAMMER_ANIMATION_SOUND("building-visuals.hammer-animation.sound", ""),
    BUILDING_VISUALS_HAMMER_ANIMATION_PARTICLE("building-visuals.hammer-animation.particle", "auto"),

    // Strict mode (Kingdoms.isStrict()).
    STRICT("strict", false),

    // The colors allowed for each kind of theme (constants.themes.AbstractTheme), {type} being the kind's config name.
    COLOR_RANGE_ENABLED("color-range.{type}.enabled", false),
    COLOR_RANGE_BLACKLIST("color-range.{type}.blacklist", true),
    COLOR_RANGE_COLORS("color-range.{type}.colors", null),

    // What some placeholders give in special cases (locale.compiler.placeholders).
    PLACEHOLDERS_DEFAULTS("placeholders.defaults", null),

    // The rankings (data.managers.TopData): formulas by name, {type} being "kingdoms" or "nations".
    TOP("top.{type}", null),

    // Commands (sound played to a player whose command or action is refused).
    ERROR_SOUND("error-sound", "ENTITY_VILLAGER_NO"),

    // Kingdom buildings (nexus, structures, turrets).
    NEXUS_ALLOW_REMOVAL("nexus.allow-removal", false),
    FLAG_COOLDOWN("nexus.flag-cooldown", "1m"),
    KINGDOM_ITEMS_PREVIEW_DURATION("kingdom-items.preview-duration", "10s");

    /**
     * champion-upgrades.yml in the data folder.
     */
    public static YamlContainer CHAMPION_UPGRADES_FILE;

    /**
     * map.yml in the data folder: what each chunk of /k map shows.
     */
    public static YamlContainer MAP;

    /**
     * config.yml in the data folder.
     */
    public static YamlContainer MAIN;

    private final String path;
    /**
     * Typed as Object: which getter works on an unset key depends on its class (Boolean, Number,
     * String or List).
     */
    private final Object defaultValue;

    KingdomsConfig(String path, Object defaultValue) {
        this.path = path;
        this.defaultValue = defaultValue;
    }

    /**
     * (Re)loads config.yml from the data folder, writing the default file there first if it is missing.
     */
    public static void load(Path dataFolder) {
        // Each file is loaded completely before its field is set, so readers keep the previous
        // file until the new one is ready; should a later load fail, the files set before it are
        // already new.
        YamlContainer main = new YamlContainer(dataFolder.resolve("config.yml"), "config.yml");
        main.load();
        MAIN = main;
        YamlContainer champions = new YamlContainer(dataFolder.resolve("champion-upgrades.yml"), "champion-upgrades.yml");
        champions.load();
        CHAMPION_UPGRADES_FILE = champions;
        YamlContainer map = new YamlContainer(dataFolder.resolve("map.yml"), "map.yml");
        map.load();
        MAP = map;
    }

    @Override
    public KeyedYamlConfigAccessor getManager() {
        // A new accessor is built on every call from the current MAIN, so values follow each
        // load(); before the first load MAIN is null.
        return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
    }

    public boolean getBoolean() {
        KeyedYamlConfigAccessor manager = getManager();
        // The enum's default is used only when the key is not set.
        return manager.isSet() ? manager.getBoolean() : (Boolean) defaultValue;
    }

    public int getInt() {
        KeyedYamlConfigAccessor manager = getManager();
        // intValue truncates a fractional default, e.g. 2.7 gives 2.
        return manager.isSet() ? manager.getInt() : ((Number) defaultValue).intValue();
    }

    public String getString() {
        KeyedYamlConfigAccessor manager = getManager();
        // String.valueOf gives the text "null" for a null default.
        return manager.isSet() ? manager.getString() : String.valueOf(defaultValue);
    }

    public double getDouble() {
        KeyedYamlConfigAccessor manager = getManager();
        return manager.isSet() ? manager.getDouble() : ((Number) defaultValue).doubleValue();
    }

    public MathExpression getMathExpression() {
        KeyedYamlConfigAccessor manager = getManager();
        // The default text is compiled again on each call.
        return manager.isSet() ? manager.getMathExpression() : MathCompiler.compile(String.valueOf(defaultValue));
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList() {
        KeyedYamlConfigAccessor manager = getManager();
        // The cast checks only that the default is a List; the element type is not checked until
        // an element is read.
        return manager.isSet() ? manager.getStringList() : (List<String>) defaultValue;
    }

    /**
     * A length of time written as in {@link TimeUtils#parseTime(String)}; the default when the
     * value is not one.
     */
    public Duration getTime() {
        // An unparsable value falls back to the parsed default, which must itself parse: a null
        // left here fails when unboxed by Duration.ofMillis.
        Long millis = TimeUtils.parseTime(getString());
        if (millis == null) millis = TimeUtils.parseTime(String.valueOf(defaultValue));
        return Duration.ofMillis(millis);
    }

    /** {@link #getTime()} in milliseconds. */
    public long getTimeMillis() {
        return getTime().toMillis();
    }

    /**
     * A length of time in milliseconds, written as in {@link TimeUtils#parseTime(String)} except that a
     * plain number counts in the given unit; null when the value is empty or not a length of time.
     */
    public Long getTimeMillis(TimeUnit plainNumberUnit) {
        String text = getString().trim();
        // Only digits count as a plain number, e.g. "30" with SECONDS gives 30000; "-5" and "1.5"
        // go to parseTime. A number beyond Long.MAX_VALUE makes Long.parseLong throw
        // NumberFormatException, while TimeUnit.toMillis saturates at Long.MAX_VALUE instead of
        // overflowing.
        if (!text.isEmpty() && text.chars().allMatch(Character::isDigit)) return plainNumberUnit.toMillis(Long.parseLong(text));
        return TimeUtils.parseTime(text);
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
        PRIORITIZE_KINGDOM_RELATIONS("relations.prioritize-kingdom-relations"),
        /** The commands a player can't use in the land of a kingdom with the relation ({relation}). */
        RELATIONS_DISABLED_COMMANDS("relations.types.{relation}.disabled-commands");

        private final String path;

        Relations(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            // The nested option groups have no default of their own: values come only from the
            // file and its bundled defaults, read from MAIN at each call.
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * Options of the ranks of groups.
     */
    public enum Ranks implements EnumConfig {
        /** The ranks every new group starts with, from the highest to the lowest. */
        DEFAULTS("ranks.defaults"),
        /** The blocks whose use needs the interact permission and relation instead of the use ones (InteractProcessor). */
        INTERACT_BLOCKS("ranks.interact-blocks");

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
        MAX_CLAIMS("claims.max-claims"),
        CLAIM_ON_CREATE("claims.claim-on-create"),
        INDICATOR_VISUALIZER_ALL_STAY("claims.indicator.visualizer.all.stay"),
        INDICATOR_VISUALIZER_MATERIALS("claims.indicator.visualizer.materials"),
        DISABLE_CROPS_PHYSICS("claims.disable-crops-physics"),
        BUILD_IN_CLAIMED_ONLY_PLACE("claims.build-in-claimed-only.place"),
        BUILD_IN_CLAIMED_ONLY_BREAK("claims.build-in-claimed-only.break"),
        BUILD_IN_CLAIMED_ONLY_WHITELIST_PLACE("claims.build-in-claimed-only.whitelist.place"),
        BUILD_IN_CLAIMED_ONLY_WHITELIST_BREAK("claims.build-in-claimed-only.whitelist.break"),
        BUILD_IN_CLAIMED_ONLY_UNCLAIMED_BUILD_RADIUS("claims.build-in-claimed-only.unclaimed-build-radius"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_ENABLED("claims.build-in-claimed-only.charges.enabled"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_IN_RANGE("claims.build-in-claimed-only.charges.in-range"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_RESOURCE_POINTS("claims.build-in-claimed-only.charges.placing.resource-points"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_MONEY("claims.build-in-claimed-only.charges.placing.money"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_RESOURCE_POINTS("claims.build-in-claimed-only.charges.breaking.resource-points"),
        BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_MONEY("claims.build-in-claimed-only.charges.breaking.money");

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
        NATIONS_NATION_ZONE_RADIUS("invasions.nations.nation-zone.radius"),
        CHALLENGES_ENABLED("invasions.challenges.enabled"),
        PACIFISM_ENABLED("invasions.pacifism.enabled"),

        // The invasion rules (InvasionManager)
        ALLOW_ELYTRA("invasions.allow-elytra"),
        ALLOW_TELEPORTATION("invasions.allow-teleportation"),
        CHAMPIONS_DEATH_MESSAGES("invasions.champions.death-messages"),
        CHAMPIONS_DISABLED_DAMAGES("invasions.champions.disabled-damages"),
        CHAMPIONS_DISABLE_FRIENDLY_DAMAGE("invasions.champions.disable-friendly-damage"),
        COMMANDS_SMART_COMMAND("invasions.commands.smart"),
        COMMANDS_INVADER_KINGDOM_WIDE("invasions.commands.invader.kingdom-wide"),
        COMMANDS_INVADER_LIST("invasions.commands.invader.list"),
        COMMANDS_INVADER_WHITELIST("invasions.commands.invader.whitelist"),
        COMMANDS_DEFENDER_LIST("invasions.commands.defender.list"),
        COMMANDS_DEFENDER_WHITELIST("invasions.commands.defender.whitelist"),
        MASSWAR_COMMANDS_LIST("invasions.masswar.commands.list"),
        MASSWAR_COMMANDS_WHITELIST("invasions.masswar.commands.whitelist"),
        ITEMS_LIST("invasions.items.list"),
        ITEMS_WHITELIST("invasions.items.whitelist"),
        ONLINE_MEMBERS_SESSION_DURATION("invasions.online-members.session-duration"),
        PLAYER_DEATHS_KEEP_ENABLED("invasions.player-deaths.keep.enabled"),
        PLAYER_DEATHS_KEEP_INVENTORY_ATTACKERS("invasions.player-deaths.keep.inventory.attackers"),
        PLAYER_DEATHS_KEEP_INVENTORY_DEFENDERS("invasions.player-deaths.keep.inventory.defenders"),
        PLAYER_DEATHS_KEEP_LEVEL("invasions.player-deaths.keep.level"),
        PLUNDER_CONTINUE_IF_CHAMPION_DIES("invasions.plunder.continue-if-champion-dies"),
        PLUNDER_KEEP_PARTICIPANTS_NATION("invasions.plunder.keep-participants.nation"),
        PLUNDER_KEEP_PARTICIPANTS_ALLIES("invasions.plunder.keep-participants.allies"),
        PLUNDER_KEEP_PARTICIPANTS_TRUCES("invasions.plunder.keep-participants.truces"),

        // Shield purchase and pacifism cooldowns (NexusManager, SiegeManager)
        SHIELDS_PURCHASE_COOLDOWN_LAST_INVASION_ATTACKED("invasions.shields.purchase-cooldown.last-invasion-attacked"),
        SHIELDS_PURCHASE_COOLDOWN_LAST_INVASION_DEFENDED("invasions.shields.purchase-cooldown.last-invasion-defended"),
        SHIELDS_PURCHASE_COOLDOWN_LAST_SIEGE_CANNON_HIT("invasions.shields.purchase-cooldown.last-siege-cannon-hit"),
        SHIELDS_REFUND("invasions.shields.refund"),
        SHIELDS_EXTRA_DENY_CONDITIONS("invasions.shields.extra-deny-conditions"),
        PACIFISM_COOLDOWNS_GENERAL("invasions.pacifism.cooldowns.general"),
        PACIFISM_COOLDOWNS_AFTER_INVASION("invasions.pacifism.cooldowns.after-invasion"),

        // What invaders may do in the lands of their invasion (BuildingProcessor, InteractProcessor)
        ALLOW_BUILDING_ENABLED("invasions.allow-building.enabled"),
        ALLOW_BUILDING_OWN_ONLY("invasions.allow-building.own-only"),
        ALLOW_INTERACTABLE_WHITELIST("invasions.allow-interactable.whitelist"),
        ALLOW_INTERACTABLE_BLOCKS("invasions.allow-interactable.blocks");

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
     * Options of {@code /k map}.
     */
    public enum Map implements EnumConfig {
        /**
         * Within KingdomsConfig the simple name Map means this enum; java.util.Map must be written
         * in full here.
         */
        HEIGHT("map.height"),
        WIDTH("map.width"),
        LIMIT_HEIGHT("map.limit.height"),
        LIMIT_WIDTH("map.limit.width"),
        KINGDOM_PLAYER_ONLY("map.kingdom-player-only"),
        // The texts of the map shown in chat, and as a scoreboard.
        HEADER("map.header"),
        FOOTER("map.footer"),
        BEGIN("map.begin"),
        DISTANCE("map.distance"),
        COMPASS("map.compass"),
        SCOREBOARD_HEADER("map.scoreboard.header"),
        SCOREBOARD_BEGIN("map.scoreboard.begin");

        private final String path;

        Map(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * The mass war: a period in which every kingdom may invade any other.
     */
    public enum Masswar implements EnumConfig {
        ENABLED("masswar.enabled"),
        INTERVAL("masswar.interval"),
        DURATION("masswar.duration");

        private final String path;

        Masswar(String path) {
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
            // Unlike the other groups, it reads champion-upgrades.yml, so it needs that file
            // loaded.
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
            // The container is asked for on each call, so the accessor follows the file of the
            // latest load().
            return new YamlConfigAccessor(getContainer().getConfig(), getContainer().getDefaults());
        }
    }

    /**
     * What items are worth in resource points when members donate them to their kingdom, and what one resource
     * point costs in money.
     */
    public enum ResourcePoints implements EnumConfig {
        /** The worth of one item of each material (material name: worth). */
        WORTH("resource-points.worth"),
        /** The worth of one item of a material that isn't listed; 0 if such items aren't taken. */
        DEFAULT_WORTH("resource-points.default-worth"),
        /** The money one resource point costs with /k resourcepoints deposit and pays with withdraw. */
        MONEY_WORTH("resource-points.money-worth");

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
     * Options of claiming lands: the "claiming" section.
     */
    public enum Claiming implements EnumConfig {
        CONNECTED("claiming.connected"),
        COST_RESOURCE_POINTS("claiming.cost.resource-points"),
        COST_MONEY("claiming.cost.money");

        private final String path;

        Claiming(String path) {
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

    /**
     * Teleport requests between kingdom members (/k tpa) and land teleports (/k teleport).
     */
    public enum Teleports implements EnumConfig {
        TPA_EXPIRATION("teleports.tpa.expiration"),
        TPA_DELAY("teleports.tpa.delay");

        private final String path;

        Teleports(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * Options of turrets: the "turrets" section.
     */
    public enum Turrets implements EnumConfig {
        UPDATE_TICKS("turrets.update-ticks"),
        ACCURACY("turrets.accuracy"),
        TELEPORTATION_INVULNERABILITY("turrets.teleportation-invulnerability"),
        DISALLOW_ACCIDENTAL_MOB_DAMAGE_FRIENDLY("turrets.disallow-accidental-mob-damage.friendly"),
        DISALLOW_ACCIDENTAL_MOB_DAMAGE_OTHERS("turrets.disallow-accidental-mob-damage.others"),
        ALLOW_TARGETTING_NPCS("turrets.allow-targetting-npcs"),
        PACIFISTS_ENABLED("turrets.pacifists.enabled"),
        PACIFISTS_TARGET("turrets.pacifists.target"),
        LIMITS_TOTAL("turrets.limits.total"),
        LIMITS_PER_LAND("turrets.limits.per-land"),
        DISABLE_SHIFT_CLICK("turrets.disable-shift-click"),
        TO_INVENTORY_ON_BREAK("turrets.to-inventory-on-break"),
        EFFECTS("turrets.effects");

        private final String path;

        Turrets(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * Options of structures: the "structures" section.
     */
    public enum Structures implements EnumConfig {
        LIMITS_TOTAL("structures.limits.total"),
        LIMITS_PER_LAND("structures.limits.per-land"),
        REMOVE_UNCLAIMED("structures.remove-unclaimed"),
        DISABLE_SHIFT_CLICK("structures.disable-shift-click"),
        TO_INVENTORY_ON_BREAK("structures.to-inventory-on-break");

        private final String path;

        Structures(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * Options of protection signs: the "protection-signs" section.
     */
    public enum ProtectionSigns implements EnumConfig {
        PROTECT_UNCLAIMED("protection-signs.protect-unclaimed");

        private final String path;

        ProtectionSigns(String path) {
            this.path = path;
        }

        @Override
        public KeyedYamlConfigAccessor getManager() {
            return new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path);
        }
    }

    /**
     * The worlds where the plugin's lands and buildings don't work: the "disabled-worlds" list.
     */
    public static final DisabledWorlds DISABLED_WORLDS = new DisabledWorlds("disabled-worlds");

    /**
     * A list of world names read from the config.
     */
    public static final class DisabledWorlds {
        private final String path;

        private DisabledWorlds(String path) {
            this.path = path;
        }

        public boolean isInDisabledWorld(org.bukkit.World world) {
            // A null world counts as not disabled.
            if (world == null) return false;
            // The list is read again on every call; world names match exactly, case included, and
            // a missing list disables no world.
            java.util.List<String> worlds = new KeyedYamlConfigAccessor(MAIN.getConfig(), MAIN.getDefaults(), path).getStringList();
            return worlds != null && worlds.contains(world.getName());
        }

        public boolean isInDisabledWorld(org.bukkit.entity.Player player) {
            return isInDisabledWorld(player.getWorld());
        }

        /** {@link #isInDisabledWorld(org.bukkit.entity.Player)}, telling the player the error when it is. */
        public boolean isInDisabledWorld(org.bukkit.entity.Player player, org.renvaro.locale.messenger.Messenger error) {
            // The error is sent only when the world is disabled.
            if (!isInDisabledWorld(player)) return false;
            error.sendError(player);
            return true;
        }

        public boolean isInDisabledWorld(org.bukkit.block.Block block) {
            return isInDisabledWorld(block.getWorld());
        }
    }

    /** Plays the {@link #ERROR_SOUND} to the player. */
    public static void errorSound(org.bukkit.entity.Player player) {
        // The sound name is read on every call, so a reload changes it.
        org.renvaro.libs.xseries.XSound.play(ERROR_SOUND.getString(), sound -> sound.forPlayers(player));
    }

    /**
     * Of a section whose keys are levels (e.g. a building's block per level), the key that applies to the level:
     * the highest level not above it, or the lowest level when all are above it. Keys that are not numbers are
     * skipped; with none left, the level itself.
     */
    public static int getClosestLevelSection(org.renvaro.config.accessor.ConfigAccessor section, int level) {
        // Keys 1, 5 and 10 give 5 for level 7, 1 for level 0 and 10 for level 12.
        Integer below = null, lowest = null;
        for (String key : section.getKeys()) {
            int keyLevel;
            try {
                // Keys are trimmed first, so " 5" counts as 5; keys such as "max" or "2.5" are
                // skipped.
                keyLevel = Integer.parseInt(key.trim());
            } catch (NumberFormatException ex) {
                continue;
            }
            // Both are kept in one pass: the best key not above the level, and the lowest key as
            // the fallback.
            if (keyLevel <= level && (below == null || keyLevel > below)) below = keyLevel;
            if (lowest == null || keyLevel < lowest) lowest = keyLevel;
        }
        if (below != null) return below;
        // With no numeric key at all, the level is given back unchanged.
        return lowest != null ? lowest : level;
    }
}
