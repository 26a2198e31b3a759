/*
 * Toggles the plugin's own fly flag on the KingdomPlayer together with Bukkit's flight permission
 * on the Player. Turning it off always works. Turning it on needs the sender to stand on their own
 * kingdom's land, unless isAdmin is true.
 */
package org.renvaro.commands.general.others;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;

/**
 * Toggles kingdom fly, which lets a member fly over the kingdom's own land.
 */
public class CommandFly extends KingdomsCommand {
    public CommandFly() {
        super("fly", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();

        // Disabling also stops any flight in progress, so the player falls instead of staying in
        // the air.
        if (kingdomPlayer.isFlying()) {
            kingdomPlayer.setFlying(false);
            player.setFlying(false);
            player.setAllowFlight(false);
            context.sendMessage(KingdomsLang.COMMAND_FLY_DISABLED);
            return CommandResult.SUCCESS;
        }

        Land land = Land.getLand(player.getLocation());
        // Unclaimed land gives a null land and fails the same way as land of another kingdom.
        if (!kingdomPlayer.isAdmin() && (land == null || !kingdomPlayer.getKingdomId().equals(land.getKingdomId())))
            return context.fail(KingdomsLang.COMMAND_FLY_NOT_OWN_LAND);

        kingdomPlayer.setFlying(true);
        // Only allowFlight is set here; the player then starts flying themselves.
        player.setAllowFlight(true);
        context.sendMessage(KingdomsLang.COMMAND_FLY_ENABLED);
        return CommandResult.SUCCESS;
    }
}
