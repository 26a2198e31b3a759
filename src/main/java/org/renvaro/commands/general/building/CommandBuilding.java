package org.renvaro.commands.general.building;

import org.renvaro.commands.KingdomsParentCommand;

/**
 * Kingdom buildings: {@code preview} toggles previewing instead of placing or upgrading, {@code remove}
 * removes the building whose removal was asked for by breaking it.
 */
public class CommandBuilding extends KingdomsParentCommand {
    public CommandBuilding() {
        super("building", true);
        // A disabled parent gets no subcommands.
        if (isDisabled()) return;
        new CommandBuildingPreview(this);
        new CommandBuildingRemove(this);
    }
}
