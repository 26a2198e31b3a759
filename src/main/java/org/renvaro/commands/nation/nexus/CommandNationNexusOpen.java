/*
 * Defines the "open" subcommand of the nation nexus command. It looks up the sender's kingdom and
 * then its nation, refusing with an error if either is missing. It then passes both nation and
 * player to a new NexusManager and calls nationalNexus to do the opening.
 */
package org.renvaro.commands.nation.nexus;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.buildings.structures.NexusManager;

public class CommandNationNexusOpen extends KingdomsCommand {
    public CommandNationNexusOpen(@Nullable KingdomsParentCommand parent) {
        // PermissionDefault.OP makes the subcommand available only to operators unless permissions
        // grant it.
        super("open", parent, PermissionDefault.OP);
    }

    @Override
    public CommandResult execute(CommandContext c) {
        c.assertPlayer();
        Player player = c.senderAsPlayer();

        KingdomPlayer k = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = k.getKingdom();
        if (kingdom == null) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendError(player);
            return CommandResult.FAILED;
        }

        Nation nation = kingdom.getNation();
        if (nation == null) {
            KingdomsLang.NO_NATION.sendError(player);
            return CommandResult.FAILED;
        }

        // A fresh manager is built on each run, so nothing carries over between calls.
        NexusManager nexusManager = new NexusManager(nation, player);
        nexusManager.nationalNexus();

        return CommandResult.SUCCESS;
    }
}
