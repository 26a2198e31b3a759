package org.renvaro.commands.general.claims.history;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;

/**
 * Makes again the sender's last claim or unclaim that {@code /k undo} reversed.
 */
public class CommandRedo extends KingdomsCommand {
    public CommandRedo() {
        super("redo", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // This takes the newest redone-able entry, applies it again, and moves it back onto the
        // undo stack.
        return CommandUndo.step(context, false);
    }
}
