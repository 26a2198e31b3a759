/*
 * Flips the sneak mode flag of the sender's KingdomPlayer and reports the new state.
 */
package org.renvaro.commands.general.others;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;

/**
 * Toggles the sender's sneak mode, which hides them from other kingdoms.
 */
public class CommandSneak extends KingdomsCommand {
    public CommandSneak() {
        super("sneak", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Only a player is needed, not a kingdom, so players without one can toggle it too.
        context.assertPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        boolean sneak = !kingdomPlayer.isInSneakMode();
        kingdomPlayer.setSneakMode(sneak);
        context.sendMessage(sneak ? KingdomsLang.COMMAND_SNEAK_ENABLED : KingdomsLang.COMMAND_SNEAK_DISABLED);
        return CommandResult.SUCCESS;
    }
}
