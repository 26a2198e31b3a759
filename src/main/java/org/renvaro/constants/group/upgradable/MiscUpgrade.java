package org.renvaro.constants.group.upgradable;

import java.util.Locale;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedRegistry;

/**
 * The upgrades that change what a kingdom can have or do, set under {@code upgrades.misc} in config.yml. A negative
 * level in a kingdom means the kingdom turned the upgrade off at the opposite level.
 */
public enum MiscUpgrade implements StandardKingdomUpgrade {
    ANTI_TRAMPLE, CHEST_SIZE, INVASIONS, MAX_CLAIMS, MAX_MEMBERS, MAX_TURRETS;

    /**
     * Holds every constant from class load on, so lookups never miss a constant.
     */
    private static final NamespacedRegistry<MiscUpgrade> REGISTRY = new NamespacedRegistry<>();

    static {
        // Registered in the static block so the registry is full before getRegistry can be called.
        for (MiscUpgrade upgrade : values()) REGISTRY.register(upgrade);
    }

    private final Namespace namespace = Namespace.kingdoms(name());

    public static NamespacedRegistry<MiscUpgrade> getRegistry() {
        return REGISTRY;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public KeyedYamlConfigAccessor option(String option) {
        // The section key is the name lowercased with dashes: MAX_CLAIMS reads
        // upgrades.misc.max-claims.<option>.
        return new KeyedYamlConfigAccessor(KingdomsConfig.MAIN.getConfig(), KingdomsConfig.MAIN.getDefaults(),
                "upgrades", "misc", name().toLowerCase(Locale.ENGLISH).replace('_', '-'), option);
    }
}
