// Stand-in for the game server's API (Bukkit): what plugin.yml says of a plug-in.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PluginDescriptionFile {
    private final String name, main, version, description;
    private final List<String> authors, depend, softDepend;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Map<String, Object> yaml) {
        // Missing keys become the string "null" here, while Bukkit's description file throws
        // InvalidDescriptionException for a missing name, main or version.
        this.name = String.valueOf(yaml.get("name"));
        this.main = String.valueOf(yaml.get("main"));
        this.version = String.valueOf(yaml.get("version"));
        this.description = (String) yaml.get("description");
        List<String> authors = new ArrayList<>();
        if (yaml.get("author") != null) authors.add(yaml.get("author").toString());
        if (yaml.get("authors") != null) authors.addAll((List<String>) yaml.get("authors"));
        this.authors = Collections.unmodifiableList(authors);
        this.depend = list(yaml.get("depend"));
        this.softDepend = list(yaml.get("softdepend"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Object value) {
        return value == null ? Collections.emptyList() : Collections.unmodifiableList((List<String>) value);
    }

    public String getName() {return name;}
    public String getMain() {return main;}
    public String getVersion() {return version;}
    public String getDescription() {return description;}
    public List<String> getAuthors() {return authors;}
    public List<String> getDepend() {return depend;}
    public List<String> getSoftDepend() {return softDepend;}
    public String getFullName() {return name + " v" + version;}
}
