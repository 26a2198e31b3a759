package org.renvaro.locale;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.adapters.YamlContainer;

/**
 * Loads the language files from the language folder and tells which language a sender reads.
 * At each load, the default language's file gets the default text of every {@link KingdomsLang}
 * message and language variable it lacks (so it is complete at the first start), and the texts
 * are then read from the files, so a changed text is what players see.
 */
public final class LanguageManager {
    /** {@code <data folder>/languages}, set by {@link #load(Path)}. */
    public static Path LANG_FOLDER;

    /** The default language variables ({@code {$name}}): primary, secondary, error, separator colours... */
    private static final Map<String, String> DEFAULT_VARIABLES = new LinkedHashMap<>();

    static {
        DEFAULT_VARIABLES.put("p", "&2");
        DEFAULT_VARIABLES.put("s", "&6");
        DEFAULT_VARIABLES.put("e", "&c");
        DEFAULT_VARIABLES.put("es", "&e");
        DEFAULT_VARIABLES.put("sep", "&7");
        DEFAULT_VARIABLES.put("sp", "&7");
        DEFAULT_VARIABLES.put("colon", "&7:");
        DEFAULT_VARIABLES.put("dot", "&7•");
    }

    private LanguageManager() {
    }

    /**
     * The language the sender reads: a player's is the one chosen in their data, the console's the default.
     */
    public static Language localeOf(CommandSender sender) {
        if (sender instanceof Player) return KingdomPlayer.getKingdomPlayer((Player) sender).getLanguage();
        return Language.getDefault();
    }

    /** (Re)loads every installed language from {@code <data folder>/languages}. */
    public static void load(Path dataFolder) {
        // Set first, since getFile and isInstalled resolve against this folder.
        LANG_FOLDER = dataFolder.resolve("languages");
        // Only the default language's file is completed, and before loading, so the load reads the
        // added texts.
        writeDefaults(SupportedLanguage.EN);
        for (SupportedLanguage language : SupportedLanguage.VALUES) {
            // A language whose file is gone is cleared rather than keeping its old texts.
            if (language.isInstalled()) language.load();
            else language.uninitialize();
        }
    }

    private static void writeDefaults(SupportedLanguage language) {
        YamlContainer file = new YamlContainer(language.getFile(), null);
        file.load();
        ConfigSection config = file.getConfig();
        boolean changed = false;
        for (Map.Entry<String, String> variable : DEFAULT_VARIABLES.entrySet()) {
            // Only missing keys are added, so texts changed in the file are kept.
            if (!config.isSet("variables", variable.getKey())) {
                config.set("variables." + variable.getKey(), variable.getValue());
                changed = true;
            }
        }
        for (KingdomsLang lang : KingdomsLang.values()) {
            if (!config.isSet(lang.getPath())) {
                config.set(lang.getPath(), lang.getDefaultValue());
                changed = true;
            }
        }
        // Saved only when something was added, so an unchanged file isn't rewritten.
        if (changed) file.saveConfig();
    }
}
