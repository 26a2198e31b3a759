/*
 * Registers the item admin subcommand and its five item-giving children. It also holds a helper
 * that the structure and turret commands use to list style names for tab completion.
 */
package org.renvaro.commands.admin.item;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;

public class CommandAdminItem extends KingdomsParentCommand {
    public CommandAdminItem(KingdomsParentCommand parent) {
        super("item", parent);
        // When this command is disabled, it returns before any child is built, so none of the item
        // subcommands get registered.
        if (isDisabled()) return;

        new CommandAdminItemResourcePoints(this);
        new CommandAdminItemInject(this);
        new CommandAdminItemTurret(this);
        new CommandAdminItemStructure(this);
        new CommandAdminItemEditor(this);
    }

    /**
     * Keeps only styles whose hasItem is true and returns their names, so tab completion offers no
     * style the execute methods would reject.
     */
    static protected List<String> getValidStyles(Map<String, KingdomBuildingStyle<?, ?, ?>> styles) {
        return styles.values().stream()
                .filter(KingdomBuildingStyle::hasItem)
                .map(KingdomBuildingStyle::getName)
                .collect(Collectors.toList());
    }
}
