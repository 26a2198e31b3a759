package org.renvaro.commands.general.others;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.managers.buildings.structures.NexusManager;

/**
 * Opens the kingdom's vault, the nexus chest, as the nexus does (with its checks).
 */
public class CommandVault extends KingdomsCommand {
    public CommandVault() {
        super("vault", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        // Opened through NexusManager so the command keeps the same checks as opening the chest at
        // the nexus.
        new NexusManager(context.getKingdom(), context.senderAsPlayer()).openNexusChest();
        return CommandResult.SUCCESS;
    }
}
