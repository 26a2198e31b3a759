/*
 * Teleports a player to a claimed chunk of their own kingdom in their current world once a
 * configured delay has passed. The chunk coordinates are turned into the middle block of the
 * chunk, placed just above its highest block. The pending teleport is registered with the same
 * teleport manager the tpa accept command uses, so the already-teleporting check works across both
 * commands, and moving during the delay is tied to the task.
 */
package org.renvaro.commands.general.teleports;

import java.time.Duration;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.teleportation.TeleportTask;
import org.renvaro.managers.teleportation.TpManager;
import org.renvaro.scheduler.DelayedTask;
import org.renvaro.utils.TeleportUtil;

/**
 * Teleports the sender to the middle of a land of their kingdom in their world, given by its chunk
 * coordinates ({@code /k teleport <x> <z>}), after a delay in which they must not move. Operators only by
 * default.
 */
public class CommandTeleport extends KingdomsCommand {
    public CommandTeleport() {
        super("teleport", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(2);
        Player player = context.senderAsPlayer();
        // A player can have only one pending teleport in the shared manager at a time.
        if (TpManager.alreadyTping(player)) return context.fail(KingdomsLang.COMMAND_TPA_ALREADY_TELEPORTING);

        int x, z;
        try {
            x = Integer.parseInt(context.arg(0));
            z = Integer.parseInt(context.arg(1));
        } catch (NumberFormatException ex) {
            // The whole argument line is reported, because either of the two numbers may be the
            // bad one.
            return context.var("arg", context.joinArgs()).fail(KingdomsLang.INVALID_NUMBER);
        }
        World world = player.getWorld();
        // Chunk coordinates are taken as given, and the chunk is always in the sender's current
        // world.
        SimpleChunkLocation chunk = new SimpleChunkLocation(world.getName(), x, z);
        // The variables are set before the claim check, so they can be used by the failure message
        // as well as the countdown.
        context.var("x", x).var("z", z).var("world", world.getName());
        Kingdom kingdom = context.getKingdom();
        if (!kingdom.isClaimed(chunk)) return context.fail(KingdomsLang.COMMAND_TELEPORT_NOT_CLAIMED);

        // Shifting left by four multiplies by 16 to get the chunk's first block, and adding 8
        // moves to its middle; chunk 3 gives block 56 and chunk -1 gives block -8.
        int blockX = (x << 4) + 8, blockZ = (z << 4) + 8;
        // Adding 0.5 centres the player on the block, and the height is one above the highest
        // block at that column.
        Location target = new Location(world, blockX + 0.5, world.getHighestBlockYAt(blockX, blockZ) + 1, blockZ + 0.5);
        int seconds = KingdomsConfig.Teleports.TPA_DELAY.getManager().getInt();
        context.var("countdown", seconds).sendMessage(KingdomsLang.COMMAND_TPA_TELEPORTING);

        // When the delay runs out, the entry is first removed from the manager; the teleport
        // happens only if the player is still online.
        DelayedTask delayed = Kingdoms.taskScheduler().sync().delayed(Duration.ofSeconds(seconds), () -> {
            CommandTpaAccept.tpManager.end(player);
            if (player.isOnline()) TeleportUtil.teleport(player, target);
        });
        TeleportTask task = new TeleportTask(player, delayed);
        // On any move the player is sent the moved error; what the returned true does is decided
        // by TeleportTask.
        task.onAnyMove(t -> {
            KingdomsLang.TELEPORTS_MOVED.sendError(player);
            return true;
        });
        // The task is registered only after its move handler is set up.
        CommandTpaAccept.tpManager.put(task);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        // The two arguments get x and z placeholder hints; later positions get none.
        if (context.isAtArg(0)) return context.tabComplete("<x>");
        if (context.isAtArg(1)) return context.tabComplete("<z>");
        return context.emptyTab();
    }
}
