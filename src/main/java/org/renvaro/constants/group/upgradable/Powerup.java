package org.renvaro.constants.group.upgradable;

import java.util.Objects;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedRegistry;

/**
 * An upgrade that strengthens a kingdom's members in its lands, set under {@code upgrades.powerups.<name>}
 * in config.yml. The powerups are registered by what applies them.
 */
public class Powerup implements StandardKingdomUpgrade {
    /**
     * Starts empty and holds only the powerups something registers; valueOf finds nothing else.
     */
    private static final NamespacedRegistry<Powerup> REGISTRY = new NamespacedRegistry<>();

    private final Namespace namespace;
    private final String configName;

    public Powerup(Namespace namespace, String configName) {
        // Both are required; a null fails here with a NullPointerException instead of on first
        // use.
        this.namespace = Objects.requireNonNull(namespace);
        this.configName = Objects.requireNonNull(configName);
    }

    public static NamespacedRegistry<Powerup> getRegistry() {
        return REGISTRY;
    }

    /**
     * The registered powerup of the plugin's namespace with that key, e.g. "DAMAGE_BOOST".
     *
     * @throws IllegalArgumentException if none is registered under it.
     */
    public static Powerup valueOf(String name) {
        // Only the plugin's namespace is searched; a powerup registered under another namespace
        // isn't found by this.
        Powerup powerup = REGISTRY.getRegistered(Namespace.kingdoms(name));
        if (powerup == null) throw new IllegalArgumentException("Unknown powerup: " + name);
        return powerup;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public KeyedYamlConfigAccessor option(String option) {
        // The key is configName as given, not derived from the namespace, so the two can differ.
        return new KeyedYamlConfigAccessor(KingdomsConfig.MAIN.getConfig(), KingdomsConfig.MAIN.getDefaults(),
                "upgrades", "powerups", configName, option);
    }

    @Override
    public String toString() {
        return "Powerup[" + namespace + ']';
    }
}
