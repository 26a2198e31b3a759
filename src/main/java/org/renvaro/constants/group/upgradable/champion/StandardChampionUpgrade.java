package org.renvaro.constants.group.upgradable.champion;

import java.util.Locale;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedRegistry;

/**
 * The plugin's champion upgrades, set under {@code upgrades} in champion-upgrades.yml.
 */
public enum StandardChampionUpgrade implements ChampionUpgrade {
    /** The level of the champion's equipment section of its type. */
    EQUIPMENT,
    /** The champion's health. */
    HEALTH,
    /** The level of the champion's strength effect. */
    STRENGTH,
    /** The champion's speed effect: the scaling minus one is its amplifier. */
    SPEED;

    /**
     * Typed as ChampionUpgrade, so upgrades other than these constants can be registered in it.
     */
    private static final NamespacedRegistry<ChampionUpgrade> REGISTRY = new NamespacedRegistry<>();

    static {
        // Filled in the static block, so valueOf sees every constant once the class is loaded.
        for (StandardChampionUpgrade upgrade : values()) REGISTRY.register(upgrade);
    }

    private final Namespace namespace = Namespace.kingdoms(name());

    public static NamespacedRegistry<ChampionUpgrade> getRegistry() {
        return REGISTRY;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public KeyedYamlConfigAccessor option(String option) {
        // Read from champion-upgrades.yml: HEALTH reads upgrades.health.<option>.
        return new KeyedYamlConfigAccessor(KingdomsConfig.CHAMPION_UPGRADES_FILE.getConfig(), KingdomsConfig.CHAMPION_UPGRADES_FILE.getDefaults(),
                "upgrades", name().toLowerCase(Locale.ENGLISH), option);
    }
}
