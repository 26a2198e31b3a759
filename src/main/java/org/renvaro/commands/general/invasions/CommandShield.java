package org.renvaro.commands.general.invasions;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.managers.buildings.structures.NexusManager;

/**
 * Opens the kingdom's shield menu, where a shield against invasions is bought or refunded.
 */
public class CommandShield extends KingdomsCommand {
    public CommandShield() {
        super("shield", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // The kingdom check comes first, because the menu is built for the sender's kingdom.
        context.assertHasKingdom();
        // The menu refuses members without the upgrade permission.
        if (new NexusManager(context.getKingdom(), context.senderAsPlayer()).openShields() == null) return CommandResult.FAILED;
        // Any non-null menu counts as success.
        return CommandResult.SUCCESS;
    }
}
