package org.renvaro.commands.general.resourcepoints;

import org.renvaro.commands.KingdomsParentCommand;

/**
 * Trades money for the kingdom's resource points and back: {@code /k resourcepoints <deposit|withdraw> <points>}.
 */
public class CommandResourcePoints extends KingdomsParentCommand {
    public CommandResourcePoints() {
        super("resourcepoints", true);
        // A disabled parent registers no subcommands.
        if (isDisabled()) return;
        new CommandResourcePointsDeposit(this);
        new CommandResourcePointsWithdraw(this);
    }
}
