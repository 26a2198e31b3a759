package org.renvaro.managers;

import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Changes the power of players ({@code power} in config.yml).
 */
public final class PowerupManager {
    private PowerupManager() {}

    /**
     * Takes the power a player loses when they die ({@code power.loss-on-death}), down to 0.
     */
    public static void onPlayerDeathPowerLoss(Player player, KingdomPlayer kingdomPlayer) {
        double loss = KingdomsConfig.Power.LOSS_ON_DEATH.getManager().getDouble();
        // A loss of zero or below leaves the power as it is, so the setting never adds power.
        if (loss <= 0) return;
        // Power 3 with a loss of 5 becomes 0, not -2.
        kingdomPlayer.setPower(Math.max(0, kingdomPlayer.getPower() - loss));
    }
}
