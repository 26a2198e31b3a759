/*
 * Keeps the settings section given when the style is built and answers option lookups from it,
 * passing the requested key path.
 */
package org.renvaro.constants.land.abstraction;

import org.renvaro.config.accessor.KeyedConfigAccessor;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.utils.config.ConfigSection;

/**
 * A building style whose options come from its own settings file.
 */
public abstract class ConfiguredBuildingStyle<B extends KingdomBuilding<S>, S extends KingdomBuildingStyle<B, S, T>, T extends KingdomBuildingType<B, S, T>>
        extends KingdomBuildingStyle<B, S, T> {
    protected final ConfigSection config;

    protected ConfiguredBuildingStyle(String name, T type, ConfigSection config) {
        super(name, type);
        this.config = config;
    }

    @Override
    public KeyedConfigAccessor getOption(String... path) {
        // Each call builds a new accessor over the same stored section, so option lookups see the
        // section's current contents.
        return new KeyedYamlConfigAccessor(config, null, path);
    }

    public ConfigSection getConfig() {
        return config;
    }
}
