/*
 * Each constant holds the parsed state of one language: compiled messages keyed by path, compiled
 * variables, GUI layouts, time zone and pack commit. load() reads the language file as YAML nodes,
 * walks the tree recursively to turn every leaf text into a message, compiles the variables
 * separately and then scans the guis folder, while uninitialize() empties the state. Lookups of
 * messages, variables and GUIs can fall back from this language to Language.getDefault(). The
 * state fields are volatile, and load() builds each map locally before assigning it, so a reader
 * sees a whole old or a whole new map of each field. getFile and getFolder need
 * LanguageManager.load to have set LANG_FOLDER first.
 */
package org.renvaro.locale;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.renvaro.gui.objects.GUIObject;
import org.renvaro.libs.snakeyaml.nodes.MappingNode;
import org.renvaro.libs.snakeyaml.nodes.Node;
import org.renvaro.libs.snakeyaml.nodes.NodeTuple;
import org.renvaro.libs.snakeyaml.nodes.ScalarNode;
import org.renvaro.libs.snakeyaml.nodes.SequenceNode;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.provider.MessageProvider;
import org.renvaro.main.KLogger;
import org.renvaro.utils.BasicYAML;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.adapters.YamlModule;
import org.renvaro.utils.config.importer.YamlGlobalImporter;
import org.renvaro.utils.config.importer.YamlImporter;

/**
 * The languages messages can be shown in. A language's texts are in {@code <lang folder>/<name>.yml}
 * (read by {@link LanguageManager}): every text of the file is a message at its path, except the
 * top-level {@code variables} section (the {@code {$name}} variables), {@code time-zone} and
 * {@code commit} (the commit of an installed language pack). Its GUIs are the files under
 * {@code <lang folder>/<name>/guis/}, and YAML modules it overrides those under
 * {@code <lang folder>/<name>/modules/}.
 */
public enum SupportedLanguage implements Language {
    EN("English", Locale.ENGLISH),
    DE("Deutsch", Locale.GERMAN),
    ES("Español", Locale.forLanguageTag("es")),
    FR("Français", Locale.FRENCH),
    PT("Português", Locale.forLanguageTag("pt")),
    RU("Русский", Locale.forLanguageTag("ru")),
    ZH("中文", Locale.CHINESE);

    /**
     * Cached once, because each call to values() returns a new array.
     */
    public static final SupportedLanguage[] VALUES = values();
    /**
     * Top-level keys that hold settings rather than messages; load() skips them when collecting
     * messages, so time-zone never becomes a message entry.
     */
    private static final java.util.Set<String> RESERVED_KEYS = java.util.Set.of("variables", "time-zone", "commit");

    private final String nativeName;
    private final Locale locale;
    /**
     * Derived from the constant's name, so ZH gives "zh", which names both zh.yml and the zh
     * folder; Locale.ENGLISH keeps the lower-casing independent of the server's default locale.
     */
    private final String lowerCaseName = name().toLowerCase(Locale.ENGLISH);

    /**
     * These start empty, so lookups on a language that was never loaded give null or empty
     * results.
     */
    private volatile Map<LanguageEntry, MessageProvider> messages = Collections.emptyMap();
    private volatile Map<String, MessageObject> variables = Collections.emptyMap();
    private volatile Map<String, GUIObject> guis = Collections.emptyMap();
    private volatile TimeZone timeZone = TimeZone.getDefault();
    private volatile String installedCommitSHA = "";
    /**
     * Set to true only at the very end of load(), and reset by uninitialize().
     */
    private volatile boolean loaded;

    SupportedLanguage(String nativeName, Locale locale) {
        this.nativeName = nativeName;
        this.locale = locale;
    }

    /**
     * The language by its name, lower-case name or native name, in any case; null when none.
     */
    public static SupportedLanguage fromName(String name) {
        for (SupportedLanguage language : VALUES) {
            // Matches case-insensitively, so "de", "DE" and "Deutsch" all give DE; a null name
            // matches nothing, because equalsIgnoreCase(null) is false.
            if (language.name().equalsIgnoreCase(name) || language.nativeName.equalsIgnoreCase(name)) return language;
        }
        return null;
    }

    public static List<SupportedLanguage> getInstalled() {
        // Goes in declaration order, so EN, which is always installed, is always first.
        List<SupportedLanguage> installed = new ArrayList<>(VALUES.length);
        for (SupportedLanguage language : VALUES) if (language.isInstalled()) installed.add(language);
        return installed;
    }

    /** The language's file in the language folder. */
    public Path getFile() {
        return LanguageManager.LANG_FOLDER.resolve(lowerCaseName + ".yml");
    }

    private Path getFolder() {
        return LanguageManager.LANG_FOLDER.resolve(lowerCaseName);
    }

    @Override
    public String getLowerCaseName() {
        return lowerCaseName;
    }

    @Override
    public String getNativeName() {
        return nativeName;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    /** The file's {@code time-zone}, else the server's. */
    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /** The commit of the installed language pack, empty when the file doesn't name one. */
    public String getInstalledCommitSHA() {
        return installedCommitSHA;
    }

    @Override
    public String asDataString() {
        return lowerCaseName;
    }

    /** The language's own module of the name, else the global one. */
    @Override
    public YamlImporter getYamlImporter() {
        // The file's existence is checked on each import rather than once; for example, a
        // declaration named claims looks for <lang folder>/fr/modules/claims.yml and otherwise
        // goes to the global importer.
        return declaration -> {
            Path file = getFolder().resolve("modules").resolve(declaration.getName() + ".yml");
            if (Files.exists(file)) return new YamlModule(declaration.getName(), BasicYAML.load(file));
            return YamlGlobalImporter.INSTANCE.getDeclaration(declaration);
        };
    }

    /** The default language is always installed; another one when its file exists. */
    @Override
    public boolean isInstalled() {
        // EN counts as installed even without a file; for the others, the null check keeps a call
        // made before LanguageManager.load from failing in getFile.
        return this == EN || (LanguageManager.LANG_FOLDER != null && Files.exists(getFile()));
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * (Re)reads the language's file and GUIs.
     */
    void load() {
        ConfigSection config = new ConfigSection(BasicYAML.load(getFile()));
        // Built locally and assigned only after the variables are read, so a failure while reading
        // messages or variables leaves the previous maps in place.
        Map<LanguageEntry, MessageProvider> messages = new HashMap<>();
        for (NodeTuple tuple : config.getNode().getValue()) {
            String key = ((ScalarNode) tuple.getKeyNode()).getValue();
            // Each top-level key starts a fresh mutable path that readMessages pushes to and pops
            // from; an immutable List.of would reject the add.
            if (!RESERVED_KEYS.contains(key)) readMessages(new ArrayList<>(List.of(key)), tuple.getValueNode(), messages);
        }

        Map<String, MessageObject> variables = new HashMap<>();
        ConfigSection variablesSection = config.getSection("variables");
        if (variablesSection != null) {
            for (String name : variablesSection.getKeys()) {
                // The label variables.<name> is what a compile warning reports for a bad variable.
                variables.put(name, compile("variables." + name, variablesSection.getString(name)));
            }
        }

        String zone = config.getString("time-zone");
        // TimeZone.getTimeZone returns GMT for an unknown ID instead of failing, so a misspelt
        // time-zone becomes GMT.
        this.timeZone = zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
        String commit = config.getString("commit");
        // When absent, this is kept as an empty string rather than null, as getInstalledCommitSHA
        // promises.
        this.installedCommitSHA = commit == null ? "" : commit;
        this.messages = messages;
        this.variables = variables;
        // Runs after the messages and variables are assigned, so an I/O failure here leaves the
        // new messages with the old GUIs, and loaded is not set.
        this.guis = loadGUIs();
        this.loaded = true;
    }

    private void readMessages(List<String> path, Node node, Map<LanguageEntry, MessageProvider> messages) {
        // Each key is pushed, its value read and then the key popped, so path always runs from the
        // top down to the current node; for example, tips: {claim-land: x} gives the entry tips,
        // claim-land.
        if (node instanceof MappingNode) {
            for (NodeTuple tuple : ((MappingNode) node).getValue()) {
                path.add(((ScalarNode) tuple.getKeyNode()).getValue());
                readMessages(path, tuple.getValueNode(), messages);
                path.remove(path.size() - 1);
            }
            return;
        }

        String text;
        if (node instanceof ScalarNode) text = ((ScalarNode) node).getValue();
        else if (node instanceof SequenceNode) {
            // A list of lines is one message of several lines.
            List<String> lines = new ArrayList<>();
            // Items of a list that are not scalars are dropped, so ["a", {b: c}, "d"] gives the
            // two lines a and d.
            for (Node line : ((SequenceNode) node).getValue()) if (line instanceof ScalarNode) lines.add(((ScalarNode) line).getValue());
            text = String.join("\n", lines);
        } else return;

        // The dotted form, such as tips.claim-land, only labels compile warnings; the entry itself
        // keeps the separate keys.
        LanguageEntry entry = new LanguageEntry(path.toArray(new String[0]));
        messages.put(entry, new MessageProvider(compile(entry.toString(), text)));
    }

    private MessageObject compile(String path, String text) {
        // Compile errors of a text are joined into one warning that names the language and the
        // message path.
        return MessageCompiler.compile(text, MessageCompiler.defaultSettingsWithErroHandler(compiler ->
                KLogger.warn("In language " + lowerCaseName + ", message '" + path + "':\n" + compiler.joinExceptions())));
    }

    private Map<String, GUIObject> loadGUIs() {
        Path folder = getFolder().resolve("guis");
        // Without a guis folder the language has no GUIs of its own, but getGUIOrDefault can still
        // fall back to the default language's GUIs.
        if (!Files.isDirectory(folder)) return Collections.emptyMap();
        Map<String, GUIObject> guis = new HashMap<>();
        try (Stream<Path> files = Files.walk(folder)) {
            files.filter(file -> file.getFileName().toString().endsWith(".yml")).forEach(file -> {
                // Files.walk descends into subfolders, so guis/kingdom/main.yml is named
                // kingdom/main, using / on every platform.
                String relative = folder.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                String name = relative.substring(0, relative.length() - ".yml".length());
                guis.put(name, new GUIObject(name, new ConfigSection(BasicYAML.load(file))));
            });
        } catch (IOException ex) {
            // Wrapped as unchecked, because the stream's lambda and load() cannot throw a checked
            // IOException.
            throw new UncheckedIOException("Could not read the GUIs of language " + lowerCaseName, ex);
        }
        return guis;
    }

    @Override
    public void uninitialize() {
        // Only the maps and the flag are reset; timeZone and installedCommitSHA keep their last
        // values.
        messages = Collections.emptyMap();
        variables = Collections.emptyMap();
        guis = Collections.emptyMap();
        loaded = false;
    }

    @Override
    public GUIObject getGUI(String name) {
        return guis.get(name);
    }

    @Override
    public GUIObject getGUIOrDefault(String name, boolean useDefaults) {
        GUIObject gui = guis.get(name);
        // Falls back once, through the default language's getGUI, which has no fallback of its
        // own; the language is not compared with itself.
        if (gui == null && useDefaults && this != Language.getDefault()) gui = Language.getDefault().getGUI(name);
        return gui;
    }

    @Override
    public Map<LanguageEntry, MessageProvider> getMessages() {
        // A view of the current map; the next load assigns a new map, so a view taken earlier
        // keeps showing the old messages.
        return Collections.unmodifiableMap(messages);
    }

    @Override
    public Map<String, GUIObject> getGUIs() {
        return Collections.unmodifiableMap(guis);
    }

    /**
     * With defaults, a message this language lacks comes from the default language, and when that
     * lacks it too, it is the entry's path as text.
     */
    @Override
    public MessageProvider getMessage(LanguageEntry entry, boolean useDefaults) {
        MessageProvider provider = messages.get(entry);
        // Without defaults a missing entry gives null; with defaults, the method never returns
        // null.
        if (provider != null || !useDefaults) return provider;
        Language fallback = Language.getDefault();
        // The default language is asked without defaults so it cannot fall back again, and it is
        // skipped when it is this language.
        if (fallback != this && (provider = fallback.getMessage(entry, false)) != null) return provider;
        // The last resort is a newly compiled text in the error variable's colour, for example
        // "Missing message: tips.claim-land".
        return new MessageProvider(MessageCompiler.compile("{$e}Missing message: " + entry));
    }

    @Override
    public MessageObject getMessage(String... entries) {
        // Uses no fallback, so this is null when this language lacks the path.
        MessageProvider provider = getMessage(new LanguageEntry(entries), false);
        return provider == null ? null : provider.getMessage();
    }

    /**
     * The provider's own value for {@code $name} when it has one, else this language's variable,
     * else (unless strict) the default language's.
     */
    @Override
    public MessageObject getVariable(MessagePlaceholderProvider provider, String name, boolean strict) {
        if (provider != null) {
            // The context is asked for $name first (for example $p), so it can override a language
            // colour; a value that is not a MessageObject is compiled from its string form.
            Object own = provider.processPlaceholder('$' + name);
            if (own instanceof MessageObject) return (MessageObject) own;
            if (own != null) return MessageCompiler.compile(own.toString());
        }
        MessageObject variable = getVariableRaw(name);
        // With strict set, the lookup stays within this language.
        if (variable == null && !strict && this != Language.getDefault()) variable = Language.getDefault().getVariableRaw(name);
        return variable;
    }

    @Override
    public MessageObject getVariableRaw(String name) {
        return variables.get(name);
    }
}
