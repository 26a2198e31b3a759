package org.renvaro.config.implementation;

import java.time.Duration;
import java.util.Arrays;
import org.renvaro.utils.time.TimeUtils;

import java.util.List;

import org.renvaro.config.accessor.KeyedConfigAccessor;
import org.renvaro.libs.snakeyaml.nodes.MappingNode;
import org.renvaro.libs.snakeyaml.nodes.Node;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.NodeInterpreter;

/**
 * A {@link KeyedConfigAccessor} for a path of a YAML section; a value the section does not set is read
 * from the defaults (which may be null).
 */
public class KeyedYamlConfigAccessor implements KeyedConfigAccessor {
    /**
     * section must not be null, since every read looks at it first; defaults may be null.
     */
    private final ConfigSection section, defaults;
    private final String[] path;

    public KeyedYamlConfigAccessor(ConfigSection section, ConfigSection defaults, String... path) {
        this.section = section;
        this.defaults = defaults;
        // The array is kept as given, not copied, so callers must not change it afterwards.
        this.path = path;
    }

    @Override
    public String getOptionPath() {
        // For example, the path {"a", "b"} gives "a.b".
        return String.join(".", path);
    }

    /**
     * The section or defaults that holds the value, or null.
     */
    private ConfigSection holder() {
        // A value in the section wins over the defaults, even when the defaults also set it.
        if (section.getNode(path) != null) return section;
        if (defaults != null && defaults.getNode(path) != null) return defaults;
        return null;
    }

    @Override
    public boolean isSet() {
        return holder() != null;
    }

    @Override
    public Node getNode() {
        ConfigSection holder = holder();
        return holder == null ? null : holder.getNode(path);
    }

    @Override
    public YamlConfigAccessor getSection() {
        ConfigSection own = section.getSection(path);
        ConfigSection fallback = defaults == null ? null : defaults.getSection(path);
        // When only the defaults have the section, an empty mapping stands in for the file's own
        // section, so the returned accessor always has a non-null section to read first.
        if (own == null && fallback == null) return null;
        return new YamlConfigAccessor(own == null ? new ConfigSection(new MappingNode()) : own, fallback);
    }

    @Override
    public <T> T get(NodeInterpreter<T> interpreter) {
        return interpreter.parse(getNode());
    }

    @Override
    public String getString() {
        ConfigSection holder = holder();
        return holder == null ? null : holder.getString(path);
    }

    @Override
    public int getInt() {
        ConfigSection holder = holder();
        // An unset option reads as 0, the same as an explicit 0.
        return holder == null ? 0 : holder.getInt(path);
    }

    @Override
    public long getLong() {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return (long) getDouble();
    }

    @Override
    public double getDouble() {
        ConfigSection holder = holder();
        return holder == null ? 0 : holder.getDouble(path);
    }

    @Override
    public boolean getBoolean() {
        ConfigSection holder = holder();
        return holder != null && holder.getBoolean(path);
    }

    @Override
    public List<String> getStringList() {
        ConfigSection holder = holder();
        // An unset option gives a new empty list on every call.
        return holder == null ? new java.util.ArrayList<>() : holder.getStringList(path);
    }

    @Override
    public MathExpression getMathExpression() {
        return get(NodeInterpreter.MATH);
    }

    @Override
    public ConditionalExpression getCondition() {
        String condition = getString();
        // The text is compiled again on every call.
        return condition == null ? null : ConditionalCompiler.compile(condition).evaluate();
    }

    /**
     * The option read as a length of time such as {@code 1d 2h} (see {@link TimeUtils#parseTime(String)}).
     *
     * @return the time in milliseconds, 0 if the option is not set or not a length of time.
     */
    public long getTimeMillis() {
        Long millis = TimeUtils.parseTime(getString());
        return millis == null ? 0L : millis;
    }

    @Override
    public Duration getTime(PlaceholderContextProvider context) {
        String text = getString();
        // Blank text counts as not set.
        if (text == null || text.isBlank()) return null;
        // The time syntax is tried first; only text it rejects is read as a formula.
        Long millis = TimeUtils.parseTime(text);
        if (millis != null) return Duration.ofMillis(millis);
        // The formula is in seconds, so 1.5 gives 1500 ms; anything below a millisecond is cut off
        // by the cast.
        return Duration.ofMillis((long) (MathUtils.eval(getMathExpression(), context) * 1000));
    }

    /**
     * The option for the given world: the option is a section with a value per world name, and {@code default}
     * for the other worlds.
     */
    public KeyedYamlConfigAccessor forWorld(String world) {
        // A copy, so this accessor's own path is left untouched.
        String[] worldPath = Arrays.copyOf(path, path.length + 1);
        worldPath[path.length] = world;
        KeyedYamlConfigAccessor forWorld = new KeyedYamlConfigAccessor(section, defaults, worldPath);
        if (forWorld.isSet()) return forWorld;
        // forWorld shares this array, which is only safe because forWorld is not returned. When
        // "default" is not set either, the returned option reads as not set.
        worldPath[path.length] = "default";
        return new KeyedYamlConfigAccessor(section, defaults, worldPath);
    }

    /**
     * The option with {@code {option}} in its path replaced by the value, for options kept per kind of thing
     * (e.g. {@code color-range.{type}.enabled} with the type {@code "kingdom"}).
     */
    public KeyedYamlConfigAccessor withOption(String option, String value) {
        String[] replaced = new String[path.length];
        // Every occurrence in every segment is replaced; with the option "type" and the value
        // "kingdom", "{type}" becomes "kingdom".
        for (int i = 0; i < path.length; i++) replaced[i] = path[i].replace('{' + option + '}', value);
        return new KeyedYamlConfigAccessor(section, defaults, replaced);
    }

    /**
     * The same option, read only from the file: the default values are not looked at.
     */
    @Override
    public KeyedYamlConfigAccessor noDefault() {
        return new KeyedYamlConfigAccessor(section, null, path);
    }

    /**
     * The option under this one with that name (this option being a section).
     */
    public KeyedYamlConfigAccessor withProperty(String property) {
        String[] propertyPath = Arrays.copyOf(path, path.length + 1);
        propertyPath[path.length] = property;
        return new KeyedYamlConfigAccessor(section, defaults, propertyPath);
    }

    /**
     * The option read as a length of time; a formula is evaluated with no placeholders, in seconds.
     *
     * @return null if the option is not set.
     */
    public Duration getTime() {
        return getTime(new PlaceholderContextBuilder());
    }
}
