package org.renvaro.constants.group.upgradable;

import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.PlaceholderProvider;

/**
 * Something with levels that is bought level by level: a kingdom upgrade or a building style.
 */
public interface Upgrade {
    /**
     * The cost of the next level.
     *
     * @param provider holds the current level.
     */
    double getUpgradeCost(PlaceholderProvider provider);

    /**
     * May depend on the provider, as a building style's limit can.
     */
    int getMaxLevel(PlaceholderProvider provider);

    /**
     * May depend on the provider as well.
     */
    int getDefaultLevel(PlaceholderProvider provider);

    /** Its name in saved data and placeholders. */
    String getDataName();

    /**
     * The name players see, where getDataName is the one saved.
     */
    Messenger getDisplayName();
}
