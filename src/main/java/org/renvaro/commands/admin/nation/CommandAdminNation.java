/*
 * Registers the nation admin subcommand with a disband child and an elections child bound to
 * nation elections. It registers neither child when the command is disabled.
 */
package org.renvaro.commands.admin.nation;

import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.admin.elections.CommandAdminElections;
import org.renvaro.managers.daily.elections.Elections;

public class CommandAdminNation extends KingdomsParentCommand {
    public CommandAdminNation(KingdomsParentCommand parent) {
        super("nation", parent);
        if (isDisabled()) return;

        new CommandAdminNationDisband(this);
        new CommandAdminElections(this, Elections.NATIONS);
    }
}
