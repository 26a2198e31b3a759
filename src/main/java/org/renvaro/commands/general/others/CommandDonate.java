package org.renvaro.commands.general.others;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.managers.buildings.structures.NexusManager;

/**
 * Opens the nexus's resource point converter, where items put in are donated to the kingdom as resource points.
 */
public class CommandDonate extends KingdomsCommand {
    public CommandDonate() {
        super("donate", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        // The GUI's "back" option just closes the inventory. A null GUI from openRp counts as
        // failure.
        return new NexusManager(context.getKingdom(), context.senderAsPlayer()).openRp(gui -> gui.push("back", () -> context.senderAsPlayer().closeInventory())) == null ? CommandResult.FAILED : CommandResult.SUCCESS;
    }
}
