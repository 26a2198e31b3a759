/*
 * Adds the kingdom and the upgraded item to the level-change data in UpgradeEvent; the type
 * parameter lets each subclass return its own upgrade type from getUpgrade without casts.
 */
package org.renvaro.events.general.upgrade;


import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.KingdomUpgrade;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * An upgrade of a kingdom upgrade (a misc upgrade, a powerup or a champion upgrade).
 */
public abstract class KingdomUpgradeUpgradeEvent<U extends KingdomUpgrade> extends UpgradableUpgradeEvent implements KingdomOperator {
    private final Kingdom kingdom;
    private final U upgrade;

    protected KingdomUpgradeUpgradeEvent(Kingdom kingdom, U upgrade, KingdomPlayer player, int oldLevel, int newLevel, long resourcePointsCost) {
        super(player, oldLevel, newLevel, resourcePointsCost);
        this.kingdom = kingdom;
        this.upgrade = upgrade;
    }

    /**
     * Returns the kingdom given at construction, independent of the player passed alongside it.
     */
    @Override
    public Kingdom getKingdom() {
        return kingdom;
    }

    public U getUpgrade() {
        return upgrade;
    }

}
