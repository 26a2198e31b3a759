/*
 * Sets the sender's kingdom home at the sender's current position. It first checks the SET_HOME
 * permission. When the config binds homes to claims, it also checks that the sender stands in land
 * owned by the sender's kingdom. The static setHome is shared with CommandUnsetHome, which passes
 * a null location to clear the home. Its boolean result tells callers to stop without a success
 * message when a listener cancelled the change; otherwise every online member is told.
 */
package org.renvaro.commands.general.home;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.server.location.Location;

/**
 * Sets the kingdom home where the sender stands.
 */
public class CommandSetHome extends KingdomsCommand {
    public CommandSetHome() {
        super("sethome", true);
    }

    /**
     * Sets the group's home (a nation's spawn for a nation).
     *
     * @return whether a listener cancelled it.
     */
    public static boolean setHome(Group group, Location location, KingdomPlayer setBy) {
        // Precondition: the group is a Kingdom or a Nation, because any other Group type fails the
        // cast on the next line.
        if (group instanceof Kingdom) return ((Kingdom) group).setHome(location, setBy).isCancelled();
        return ((Nation) group).setHome(location, setBy).isCancelled();
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.SET_HOME)) {
            StandardKingdomPermission.SET_HOME.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        // With homes bound to claims, the home must stand in the kingdom's own land.
        if (KingdomsConfig.HOME_CLAIMED.getBoolean()) {
            Land land = Land.getLand(player.getLocation());
            // Unclaimed land (no Land object) is refused the same way as land owned by another
            // kingdom.
            if (land == null || !kingdom.getId().equals(land.getKingdomId()))
                return context.fail(KingdomsLang.COMMAND_SETHOME_NOT_CLAIMED);
        }

        // The Bukkit location is adapted to the plugin's own Location type. If a listener cancels
        // the change, the command returns FAILED without sending its own message.
        if (setHome(kingdom, BukkitAdapter.adapt(player.getLocation()), kingdomPlayer)) return CommandResult.FAILED;
        for (Player member : kingdom.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_SETHOME_SET);
        return CommandResult.SUCCESS;
    }
}
