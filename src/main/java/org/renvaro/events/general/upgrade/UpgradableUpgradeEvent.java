package org.renvaro.events.general.upgrade;


import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * An upgrade of something that has levels: a kingdom upgrade or a building.
 */
public abstract class UpgradableUpgradeEvent extends UpgradeEvent {

    /**
     * Only forwards to UpgradeEvent, giving kingdom and building upgrades one common type.
     */
    protected UpgradableUpgradeEvent(KingdomPlayer player, int oldLevel, int newLevel, long resourcePointsCost) {
        super(player, oldLevel, newLevel, resourcePointsCost);
    }
}
