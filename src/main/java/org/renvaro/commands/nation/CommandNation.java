/*
 * Builds the nation parent command and registers each nation subcommand by constructing it with
 * this command as its parent.
 */
package org.renvaro.commands.nation;

import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.nation.nexus.CommandNationNexus;
import org.renvaro.commands.nation.spawn.CommandNationSpawn;
import org.renvaro.commands.nation.spawn.CommandNationUnsetspawn;

/**
 * {@code /k nation}: the commands of nations.
 */
public class CommandNation extends KingdomsParentCommand {
    public CommandNation() {
        super("nation", true);
        // When the nation command is disabled, none of its subcommands are created.
        if (isDisabled()) return;

        new CommandNationCreate(this);
        new CommandNationRename(this);
        new CommandNationDisband(this);
        new CommandNationBank(this);
        new CommandNationBroadcast(this);
        new CommandNationNexus(this);
        new CommandNationSpawn(this);
        new CommandNationUnsetspawn(this);
    }
}
