/*
 * Keeps a set of the players in preview mode, shared by every instance and read through isEnabled;
 * the command toggles a player in or out of it. The set is static and held only in memory, so it
 * starts empty each time the class loads.
 */
package org.renvaro.commands.general.building;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.locale.KingdomsLang;

/**
 * Toggles preview mode: placing or upgrading a building then only shows it.
 */
public class CommandBuildingPreview extends KingdomsCommand {
    /**
     * Holds UUIDs rather than Player objects; the concurrent set lets isEnabled read it while the
     * command changes it.
     */
    private static final Set<UUID> PREVIEWING = ConcurrentHashMap.newKeySet();

    public CommandBuildingPreview(KingdomsParentCommand parent) {
        super("preview", parent);
    }

    public static boolean isEnabled(Player player) {
        return PREVIEWING.contains(player.getUniqueId());
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();
        UUID id = context.senderAsPlayer().getUniqueId();
        // remove doubles as the test: true means the player was previewing and is now out;
        // otherwise the id is added.
        if (PREVIEWING.remove(id)) context.sendMessage(KingdomsLang.COMMAND_BUILDING_PREVIEW_DISABLED);
        else {
            PREVIEWING.add(id);
            context.sendMessage(KingdomsLang.COMMAND_BUILDING_PREVIEW_ENABLED);
        }
        return CommandResult.SUCCESS;
    }
}
