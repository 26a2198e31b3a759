package org.renvaro.constants.group.upgradable.champion;

/**
 * A champion upgrade that the champion uses during an invasion, each use announced by a
 * {@link org.renvaro.events.general.ChampionAbilityEvent}.
 */
public interface ChampionAbility extends ChampionUpgrade {
}
