// Stand-in for MVdWPlaceholderAPI (be.maximvdw.placeholderapi.PlaceholderAPI): placeholders registered by name
// (a name ending in * takes every placeholder that starts with what comes before it), and their replacement
// in a text.
package be.maximvdw.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public final class PlaceholderAPI {
    private static final Map<String, PlaceholderReplacer> REPLACERS = new ConcurrentHashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}\\s]+)}");

    private PlaceholderAPI() {}

    public static boolean registerPlaceholder(Plugin plugin, String placeholder, PlaceholderReplacer replacer) {
        if (plugin == null || placeholder == null || replacer == null) return false;
        return REPLACERS.putIfAbsent(placeholder, replacer) == null;
    }

    /** Replaces each {placeholder} that a registered replacer answers. */
    public static String replacePlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            PlaceholderReplacer replacer = find(name);
            String value = replacer == null ? null : replacer.onPlaceholderReplace(new PlaceholderReplaceEvent(player, name));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static PlaceholderReplacer find(String name) {
        PlaceholderReplacer exact = REPLACERS.get(name);
        if (exact != null) return exact;
        for (Map.Entry<String, PlaceholderReplacer> entry : REPLACERS.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("*") && name.startsWith(key.substring(0, key.length() - 1))) return entry.getValue();
        }
        return null;
    }
}
