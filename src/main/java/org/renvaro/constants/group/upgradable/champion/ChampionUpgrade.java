package org.renvaro.constants.group.upgradable.champion;

import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade;
import org.renvaro.constants.namespace.Namespace;

/**
 * An upgrade of a kingdom's champion.
 */
public interface ChampionUpgrade extends StandardKingdomUpgrade {
    /**
     * The registered champion upgrade of the plugin's namespace with that key, e.g. "HEALTH".
     *
     * @throws IllegalArgumentException if none is registered under it.
     */
    static ChampionUpgrade valueOf(String name) {
        // Only the registry of StandardChampionUpgrade under the plugin's namespace is searched.
        ChampionUpgrade upgrade = StandardChampionUpgrade.getRegistry().getRegistered(Namespace.kingdoms(name));
        if (upgrade == null) throw new IllegalArgumentException("Unknown champion upgrade: " + name);
        return upgrade;
    }
}
