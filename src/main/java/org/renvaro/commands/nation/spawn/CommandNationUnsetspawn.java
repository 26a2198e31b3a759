/*
 * Handles the nation unset-spawn command: after checking that the sender has a kingdom in a
 * nation, holds the SET_HOME nation permission and that a home exists, it clears the home through
 * nation.setHome(null, kp) and announces the removed coordinates to every online member.
 */
package org.renvaro.commands.nation.spawn;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;

public class CommandNationUnsetspawn extends KingdomsCommand {

    public CommandNationUnsetspawn(KingdomsParentCommand parent) {
        super("unsetspawn", parent, PermissionDefault.TRUE);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();
        if (context.assertHasKingdom()) return CommandResult.FAILED;

        final Player player = context.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Kingdom k = kp.getKingdom();

        if (!k.hasNation()) {
            KingdomsLang.NO_NATION.sendMessage(player);
            return CommandResult.FAILED;
        }

        if (!kp.hasNationPermission(StandardKingdomPermission.SET_HOME)) {
            StandardKingdomPermission.SET_HOME.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Nation nation = k.getNation();
        // Read before clearing so the success message can still report the old block coordinates;
        // null here means there is no home to remove.
        Location pos = BukkitAdapter.adapt(nation.getHome());
        if (pos == null) {
            KingdomsLang.COMMAND_NATION_UNSETSPAWN_NOT_SET.sendMessage(player);
            return CommandResult.FAILED;
        }

        // setHome returns an event; if a listener cancelled it, the home stays and no member is
        // told anything.
        if (nation.setHome(null, kp).isCancelled()) return CommandResult.FAILED;
        for (Player op : nation.getOnlineMembers())
            KingdomsLang.COMMAND_NATION_UNSETSPAWN_SUCCESS.sendMessage(op, "x", pos.getBlockX(), "y", pos.getBlockY(), "z", pos.getBlockZ());
        return CommandResult.SUCCESS;
    }
}
