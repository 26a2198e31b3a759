package org.renvaro.commands.general.election;

import org.jetbrains.annotations.NotNull;
import org.renvaro.managers.daily.elections.ElectionsManager;

/**
 * An election subcommand, acting on the elections of one manager.
 */
public interface ElectionsCommand {
    /**
     * Never null: the manager whose elections the subcommand acts on.
     */
    @NotNull ElectionsManager getElectionsManager();
}
