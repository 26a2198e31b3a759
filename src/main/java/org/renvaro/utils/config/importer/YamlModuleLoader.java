package org.renvaro.utils.config.importer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.renvaro.utils.config.adapters.YamlModule;

/**
 * The YAML modules known by name.
 */
public final class YamlModuleLoader {
    /**
     * A concurrent map, so modules may be registered and looked up from different threads.
     */
    private static final Map<String, YamlModule> MODULES = new ConcurrentHashMap<>();

    private YamlModuleLoader() {}

    public static void register(YamlModule module) {
        // Registering a name again replaces the earlier module.
        MODULES.put(module.getName(), module);
    }

    /**
     * @return the module of this name, or null.
     */
    public static YamlModule get(String name) {
        // A null name throws, as ConcurrentHashMap takes no null keys.
        return MODULES.get(name);
    }
}
