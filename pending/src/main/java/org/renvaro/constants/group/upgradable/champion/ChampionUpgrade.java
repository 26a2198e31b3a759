package org.renvaro.constants.group.upgradable.champion;

import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade;

/**
 * An upgrade of a kingdom's champion.
 */
public interface ChampionUpgrade extends StandardKingdomUpgrade {
}
