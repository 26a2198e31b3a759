/*
 * Runs an admin subcommand, registered as "nexus" under a parent command, on the nexus of the
 * kingdom named in the first argument. A second argument of "tp" teleports the player to that
 * nexus and "place" starts a placement session. Any other second argument, or none, opens the
 * kingdom's nexus menu.
 */
package org.renvaro.commands.admin;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.nexus.CommandNexus;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.buildings.structures.NexusManager;

public class CommandAdminNexus extends KingdomsCommand {

    public CommandAdminNexus(KingdomsParentCommand parent) {
        super("nexus", parent);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Each check returns true when it has failed, so only players with at least the kingdom
        // argument get past here.
        if (context.assertPlayer()) return CommandResult.FAILED;
        if (context.requireArgs(1)) return CommandResult.FAILED;

        Player player = context.senderAsPlayer();
        Kingdom kingdom = context.getKingdom(0);
        // A null result means argument 0 named no known kingdom.
        if (kingdom == null) return CommandResult.FAILED;
        if (context.argEquals(1, "tp")) {
            SimpleLocation nexus = kingdom.getNexus();
            // A kingdom with no nexus placed has no location to teleport to.
            if (nexus == null) {
                KingdomsLang.COMMAND_ADMIN_NEXUS_TP_NOT_SET.sendMessage(player, "kingdom", kingdom.getName());
                return CommandResult.FAILED;
            }

            KingdomsLang.COMMAND_ADMIN_NEXUS_TP.sendMessage(player, "kingdom", kingdom.getName());
            player.teleport(nexus.toBukkitLocation());
            return CommandResult.FAILED;
        } else if (context.argEquals(1, "place")) {
            CommandNexus.startSession(player, kingdom);
            return CommandResult.SUCCESS;
        }

        final KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        // The menu opens with admin status switched on for players who lack it. The flag is then
        // switched back, so existing admins keep theirs.
        final boolean temporaryAdmin = !kp.isAdmin();
        if (temporaryAdmin) kp.setAdmin(true);

        new NexusManager(kingdom, player).openNexus();

        if (temporaryAdmin) kp.setAdmin(false);
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        // Argument 0 completes kingdom names, argument 1 the two keywords, and later positions get
        // nothing.
        if (context.isAtArg(0)) return context.getKingdoms(0);
        if (context.isAtArg(1)) return Arrays.asList("tp", "place");
        return context.emptyTab();
    }
}
