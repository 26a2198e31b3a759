package org.renvaro.commands.general.admin;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.network.UpdateChecker;

/**
 * Checks for a newer version of the plug-in and tells the sender the result.
 */
public class CommandUpdates extends KingdomsCommand {
    public CommandUpdates() {
        super("updates", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.sendMessage(KingdomsLang.COMMAND_UPDATES_CHECKING);
        // The check asks the network, off the main thread; the answer comes when it ends.
        UpdateChecker.checkForUpdates().thenRun(() -> {
            // Set before any of the three messages, so each can show both versions.
            context.var("current", UpdateChecker.getCurrentVersion()).var("latest", UpdateChecker.getLatestVersion());
            // A null latest version is reported as a failed check.
            if (UpdateChecker.getLatestVersion() == null) context.sendError(KingdomsLang.COMMAND_UPDATES_FAILED);
            else if (UpdateChecker.canUpdate()) context.sendMessage(KingdomsLang.COMMAND_UPDATES_AVAILABLE);
            else context.sendMessage(KingdomsLang.COMMAND_UPDATES_NONE);
        });
        // Returns before the check ends; the result is sent later.
        return CommandResult.SUCCESS;
    }
}
