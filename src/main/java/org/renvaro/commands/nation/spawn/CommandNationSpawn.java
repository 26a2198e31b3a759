/*
 * Handles the nation spawn command: it picks a destination (another nation's home when a name is
 * given, otherwise the sender's own nation home, falling back to a safe spot beside the nexus when
 * configured), then either teleports at once or schedules a delayed teleport. Delayed teleports
 * are registered in the shared static tpManager as a TeleportTask, which any move by the player
 * aborts. The onHomeSet listener reads that same manager and ends pending teleports for members of
 * a nation whose spawn changes, so their countdowns stop instead of finishing on the old location.
 */
package org.renvaro.commands.nation.spawn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.PermissionDefault;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.home.CommandHome;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.KingdomBlock;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.GroupHomeTeleportEvent;
import org.renvaro.events.general.nation.NationSetSpawnEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.teleportation.IsolatedTpManager;
import org.renvaro.managers.teleportation.TeleportTask;
import org.renvaro.managers.teleportation.TpManager;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.scheduler.DelayedRepeatingTask;
import org.renvaro.scheduler.DelayedTask;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.TeleportUtil;

public class CommandNationSpawn extends KingdomsCommand implements Listener {
    /**
     * Static so that execute and the event handler work on one shared registry of pending
     * teleports.
     */
    static final IsolatedTpManager tpManager = new IsolatedTpManager();

    public CommandNationSpawn(KingdomsParentCommand parent) {
        super("spawn", parent, PermissionDefault.TRUE);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();

        final Player player;
        // A player who already has a pending teleport cannot start another; player is assigned
        // inside this check.
        if (TpManager.alreadyTping((player = context.senderAsPlayer())))
            return CommandResult.FAILED;

        final KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        Nation nation;
        Location teleport;
        // Starts as HOME and switches to NEXUS only when the nexus fallback supplies the location;
        // it is passed to the teleport event so listeners know which kind of spot was chosen.
        GroupHomeTeleportEvent.LocationType reason = GroupHomeTeleportEvent.LocationType.HOME;

        // An argument means the sender targets a named nation, which needs the permission for
        // other nations' homes.
        if (context.hasArgs(1)) {
            if (!context.hasPermission(KingdomsDefaultPluginPermission.COMMAND_NATION_HOME_OTHERS, true)) {
                context.sendError(KingdomsLang.COMMAND_NATION_SPAWN_PERMISSION);
                return CommandResult.FAILED;
            }

            if ((nation = context.getNation(0)) == null) return CommandResult.FAILED;

            teleport = BukkitAdapter.adapt(nation.getHome());
            if (teleport == null) {
                context.sendError(KingdomsLang.COMMAND_NATION_SPAWN_NOT_SET_OTHERS, "nation", nation.getName());
                return CommandResult.FAILED;
            } else if (!kp.isAdmin() && !nation.isMember(player)) {
                if (!nation.isHomePublic()) {
                    context.sendError(KingdomsLang.COMMAND_NATION_SPAWN_NOT_PUBLIC, "nation", nation.getName());
                    return CommandResult.FAILED;
                } else if (kp.getKingdom() == null || !nation.hasAttribute(kp.getKingdom().getNation(), StandardRelationAttribute.HOME)) {
                    context.sendError(KingdomsLang.COMMAND_NATION_SPAWN_CANT_USE_PUBLIC_HOME, "nation", nation.getName());
                    return CommandResult.FAILED;
                } else {
                    Land land = Land.getLand(BukkitAdapter.adapt(nation.getHome()));
                    if (land.isBeingInvaded()) {
                        context.sendError(KingdomsLang.COMMAND_NATION_SPAWN_BEING_INVADED, "nation", nation.getName());
                        return CommandResult.FAILED;
                    }
                }
            }
        } else {
            // Without an argument the sender's own nation is used; when assertHasNation returns
            // true it has already rejected the sender.
            if (context.assertHasNation()) return CommandResult.FAILED;
            if (!kp.hasNationPermission(StandardKingdomPermission.HOME)) {
                StandardKingdomPermission.HOME.sendDeniedMessage(player);
                return CommandResult.FAILED;
            }

            nation = kp.getKingdom().getNation();
            if (nation == null) {
                context.sendError(KingdomsLang.NO_NATION);
                return CommandResult.FAILED;
            }

            teleport = BukkitAdapter.adapt(nation.getHome());
            if (teleport == null) {
                // With no home set, the nexus fallback runs only if the config allows it and the
                // nation has a nexus; the nexus block is found by scanning the land's structures
                // for one whose style type is a nexus.
                if (KingdomsConfig.HOME_USE_NEXUS_IF_NOT_SET.getBoolean() && nation.getNexus() != null) {
                    SimpleChunkLocation nexus = nation.getNexus().toSimpleChunkLocation();
                    Land l = nexus.getLand();
                    if (l == null) {
                        // Missing land or structure data for a recorded nexus is reported to the
                        // console rather than the player, and the command fails.
                        MessageHandler.sendConsolePluginMessage("&4Unknown nexus data for &e" + nation.getName() + " (" + nation.getId() + ") &4nation in land &e" + nexus + " &" + '4' + "with null land data.");
                        return CommandResult.FAILED;
                    }

                    KingdomBlock kb = l.getStructure(key -> key.getStyle().getType().isNexus());
                    if (kb == null) {
                        MessageHandler.sendConsolePluginMessage("&4Unknown nexus data for &e" + nation.getName() + " (" + nation.getId() + ") &4nation in land &e" + l.getLocation() + " &" + '4' + "with null structure.");
                        return CommandResult.FAILED;
                    }

                    // Adding 0.5 on X and Z centres the search on the middle of the nexus block,
                    // e.g. origin (10, 64, -3) becomes (10.5, 64, -2.5) before a safe spot is
                    // looked for.
                    teleport = LocationUtils.findSafeLocation(kb.getOrigin().toBukkitLocation().add(0.5d, 0, 0.5d));
                    reason = GroupHomeTeleportEvent.LocationType.NEXUS;
                }
                
                // Reached both when the fallback is disabled or has no nexus and when
                // findSafeLocation finds no spot.
                if (teleport == null) {
                    context.sendError(KingdomsLang.COMMAND_NATION_SPAWN_NOT_SET);
                    return CommandResult.FAILED;
                }
            }
        }

        int timeout;
        // Final copies so the scheduled callbacks can capture the chosen location and reason.
        final Location l = teleport;
        final GroupHomeTeleportEvent.LocationType r = reason;
        // Teleports immediately when the configured delay is zero or negative, the player is an
        // admin, holds the timer bypass permission, or is in an invulnerable game mode.
        if ((timeout = KingdomsConfig.HOME_TELEPORT_DELAY.getInt()) <= 0 || kp.isAdmin() || context.hasPermission(KingdomsDefaultPluginPermission.COMMAND_HOME_BYPASS_TIMER) || PlayerUtils.invulnerableGameMode(player)) {
            // callEvent lets listeners replace the destination; a null result means the teleport
            // was called off.
            Location newSpawn = CommandHome.callEvent(nation, player, teleport, reason);
            if (newSpawn == null) return CommandResult.FAILED;
            TeleportUtil.teleport(player, newSpawn);
            context.sendMessage(KingdomsLang.COMMAND_NATION_SPAWN_SUCCESS);
            return CommandResult.FAILED;
        }

        final Nation fNation = nation;
        final int i = timeout;
        final DelayedTask task;
        // With timer messages on, a task runs every second from now, showing the remaining seconds
        // and teleporting once the countdown hits zero; e.g. a delay of 3 shows 3, 2, 1 on the
        // first three runs and teleports on the fourth, three seconds in. Otherwise one message is
        // sent and a single task fires after the full delay.
        if (KingdomsConfig.HOME_USE_TIMER_MESSAGE.getBoolean()) {
            task = Kingdoms.taskScheduler().sync().repeating(Duration.ZERO, Duration.ofSeconds(1), new Consumer<DelayedRepeatingTask>() {
                // Per-task countdown copied from the configured delay and decremented after each
                // message.
                private int countdown = i;
                @Override
                public void accept(DelayedRepeatingTask task) {
                    if (countdown <= 0) {
                        Location newSpawn = CommandHome.callEvent(fNation, player, l, r);
                        if (newSpawn != null) {
                            TeleportUtil.teleport(player, newSpawn);
                            KingdomsLang.COMMAND_NATION_SPAWN_SUCCESS.sendMessage(player);
                        }
                        // Ends the manager entry whether or not the event allowed the teleport,
                        // then cancels the repeating task so it stops firing.
                        tpManager.end(player);
                        task.cancel();
                        return;
                    }

                    KingdomsLang.COMMAND_NATION_SPAWN_TELEPORTING.sendMessage(player, "countdown", countdown);
                    this.countdown--;
                }
            });
        } else {
            KingdomsLang.COMMAND_NATION_SPAWN_TELEPORTING.sendMessage(player, "countdown", timeout);
            task = Kingdoms.taskScheduler().sync().delayed(Duration.ofSeconds(timeout), () -> {
                Location newSpawn = CommandHome.callEvent(fNation, player, l, r);
                if (newSpawn != null) {
                    TeleportUtil.teleport(player, newSpawn);
                    KingdomsLang.COMMAND_NATION_SPAWN_SUCCESS.sendMessage(player);
                }
                tpManager.end(player);
            });
        }

        // Wrapping and registering the task is what lets a move abort it; the move callback warns
        // the player.
        TeleportTask tpTask = new TeleportTask(player, task);
        tpTask.onAnyMove(p -> {
            KingdomsLang.TELEPORTS_MOVED.sendError(player);
            return true;
        });
        tpManager.put(tpTask);
        return CommandResult.SUCCESS;
    }

    /**
     * Runs at MONITOR and skips cancelled events, so only a spawn change that actually went
     * through ends pending teleports.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onHomeSet(NationSetSpawnEvent e) {
        // Players are collected first and ended after the loop, so the manager's task collection
        // is not changed while it is being iterated.
        List<Player> end = new ArrayList<>();
        for (TeleportTask task : tpManager.getTasks()) {
            if (e.getNation().isMember(task.player)) {
                KingdomsLang.COMMAND_NATION_SPAWN_CHANGED.sendError(task.player);
                end.add(task.player);
            }
        }

        end.forEach(tpManager::end);
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext context) {
        // Only the first argument completes, and only for senders holding the permission for other
        // homes.
        if (context.isAtArg(0) && context.hasPermission(KingdomsDefaultPluginPermission.COMMAND_HOME_OTHERS, true))
            return context.getKingdoms(0);
        return emptyTab();
    }
}
