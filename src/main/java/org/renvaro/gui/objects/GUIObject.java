package org.renvaro.gui.objects;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.renvaro.gui.GUIOption;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.utils.config.ConfigSection;

/**
 * A GUI definition of a language: its name (the path of its file under the language's
 * {@code guis} folder, without {@code .yml}) and its configuration, the layout:
 * <pre>
 * title: "{$p}Title"          # compiled with the message system
 * size: 27                    # slots, a multiple of 9
 * sound: BLOCK_CHEST_OPEN     # played when it opens (optional)
 * interactable-slots: [10]    # slots where the player may put and take items (optional)
 * options:                    # see GUIOptionParser
 *   name-of-option: {...}
 * </pre>
 * The title and options are read once, when first asked for.
 */
public class GUIObject {
    private final String name;
    private final ConfigSection config;
    private MessageObject title;
    private Map<String, GUIOption> options;

    public GUIObject(String name, ConfigSection config) {
        this.name = name;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public ConfigSection getConfig() {
        return config;
    }

    public MessageObject getTitle() {
        // Compiled once and cached; without a title, the GUI's name is the title.
        if (title == null) title = MessageCompiler.compile(config.isSet("title") ? config.getString("title") : name);
        return title;
    }

    /** The number of slots; 54 at most, rounded up to a multiple of 9 (one row when not set). */
    public int getSize() {
        // Clamped to 9..54, then rounded up to whole rows: 20 gives 27, 0 (unset) gives 9, and 60
        // gives 54.
        int size = Math.max(9, Math.min(54, config.getInt("size")));
        return (size + 8) / 9 * 9;
    }

    /** The sound played when the GUI opens; null when none. */
    public XSound.Record getSound() {
        return XSound.parse(config.getString("sound"));
    }

    public Set<Integer> getInteractableSlots() {
        // A fresh set on each call, with duplicate slots dropped and the layout's order kept.
        return new LinkedHashSet<>(config.getIntegerList("interactable-slots"));
    }

    /** The options by name, in the layout's order. */
    public synchronized Map<String, GUIOption> getOptions() {
        // Synchronized so that concurrent first calls parse the options only once; the map can't
        // be changed afterwards.
        if (options == null) {
            Map<String, GUIOption> parsed = new LinkedHashMap<>();
            ConfigSection section = config.getSection("options");
            if (section != null) {
                // An option that fails to parse throws here and leaves options null, so the next
                // call parses again.
                for (Map.Entry<String, ConfigSection> option : section.getSections().entrySet())
                    parsed.put(option.getKey(), GUIOptionParser.parse(name, option.getKey(), option.getValue()));
            }
            options = Collections.unmodifiableMap(parsed);
        }
        return options;
    }

    @Override
    public String toString() {
        return "GUIObject(" + name + ')';
    }
}
