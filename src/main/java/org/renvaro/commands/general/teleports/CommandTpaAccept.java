/*
 * Accepts a pending teleport request made to the sender. takeRequester picks one entry from the
 * sender's request map, removes it under the map's lock, and sets the message variables; the
 * reject command reuses it. execute then messages both players and schedules a delayed teleport on
 * the main thread. The delayed task is wrapped in a TeleportTask and registered with the shared
 * tpManager, so moving during the delay triggers the moved error. requesters builds tab
 * suggestions from the same map.
 */
package org.renvaro.commands.general.teleports;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.teleportation.IsolatedTpManager;
import org.renvaro.managers.teleportation.TeleportTask;
import org.renvaro.managers.teleportation.TpManager;
import org.renvaro.scheduler.DelayedTask;
import org.renvaro.utils.TeleportUtil;

/**
 * Accepts a {@code /k tpa} request (the one of the named player, or the only one): the requester is
 * teleported to the sender after a delay in which they must not move.
 */
public class CommandTpaAccept extends KingdomsCommand {
    /**
     * Static, so one manager serves every accept: the delayed task later calls end on it for the
     * same requester it was put with.
     */
    static final IsolatedTpManager tpManager = new IsolatedTpManager();

    public CommandTpaAccept() {
        super("tpaccept", true);
    }

    /**
     * Removes and gives the requester the sender answers: the named one, or the only one. Null after
     * telling the sender there is none or there are several.
     */
    static Player takeRequester(CommandContext context) {
        context.assertPlayer();
        Player player = context.senderAsPlayer();
        Map<UUID, Long> requests = CommandTpa.requestsTo(player);
        // The lock keeps the emptiness check, the choice of key and the removal together as one
        // step for any other code locking this map.
        synchronized (requests) {
            if (requests.isEmpty()) {
                context.sendError(KingdomsLang.COMMAND_TPA_NO_REQUESTS);
                return null;
            }
            UUID requesterId;
            if (context.hasArgs(1)) {
                Player named = context.getPlayer(0);
                // A null player stops here without sending an error of its own.
                if (named == null) return null;
                // Set before the check so the NOT_REQUESTED message can name the player asked
                // about.
                context.var("requester", named.getName());
                if (!requests.containsKey(named.getUniqueId())) {
                    context.sendError(KingdomsLang.COMMAND_TPA_NOT_REQUESTED);
                    return null;
                }
                requesterId = named.getUniqueId();
            } else if (requests.size() > 1) {
                context.sendError(KingdomsLang.COMMAND_TPA_MULTIPLE_REQUESTS);
                return null;
            } else requesterId = requests.keySet().iterator().next();

            // The request is removed before the online check, so a request from a player who has
            // gone offline is dropped as well.
            requests.remove(requesterId);
            Player requester = Bukkit.getPlayer(requesterId);
            if (requester == null) {
                context.sendError(KingdomsLang.COMMAND_TPA_OFFLINE);
                return null;
            }
            // These variables stay on the context for the messages the caller sends next, such as
            // the accepted or rejected texts.
            context.var("requester", requester.getName()).var("target", player.getName());
            return requester;
        }
    }

    @Override
    public CommandResult execute(CommandContext context) {
        Player requester = takeRequester(context);
        if (requester == null) return CommandResult.FAILED;
        Player player = context.senderAsPlayer();
        // takeRequester has already removed the request, so failing here leaves nothing pending
        // from this requester.
        if (TpManager.alreadyTping(requester)) return context.fail(KingdomsLang.COMMAND_TPA_ALREADY_TELEPORTING);

        // The delay is read in seconds; for example 5 becomes Duration.ofSeconds(5) below and
        // fills the countdown variable.
        int seconds = KingdomsConfig.Teleports.TPA_DELAY.getManager().getInt();
        context.sendMessage(KingdomsLang.COMMAND_TPA_ACCEPTED);
        context.var("countdown", seconds).sendMessage(requester, KingdomsLang.COMMAND_TPA_TELEPORTING);

        // end runs before the online checks, so the requester is released from the manager even
        // when the teleport is skipped.
        DelayedTask delayed = Kingdoms.taskScheduler().sync().delayed(Duration.ofSeconds(seconds), () -> {
            tpManager.end(requester);
            // The target may have left meanwhile.
            if (!player.isOnline() || !requester.isOnline()) return;
            TeleportUtil.teleport(requester, player);
        });
        TeleportTask task = new TeleportTask(requester, delayed);
        // Any move by the requester during the delay sends them the TELEPORTS_MOVED error.
        task.onAnyMove(t -> {
            KingdomsLang.TELEPORTS_MOVED.sendError(requester);
            return true;
        });
        tpManager.put(task);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return requesters(context);
    }

    /**
     * The names of the online players whose requests to the sender are pending.
     */
    static List<String> requesters(CommandTabContext context) {
        // Suggestions are offered only for the first argument and only to player senders.
        if (!context.isAtArg(0) || !context.isPlayer()) return context.emptyTab();
        List<String> names = new ArrayList<>();
        for (UUID id : CommandTpa.requestsTo((Player) context.getMessageReceiver()).keySet()) {
            Player requester = Bukkit.getPlayer(id);
            // Requesters who are offline get no suggestion, but their entries stay in the map.
            if (requester != null) names.add(requester.getName());
        }
        return context.suggest(0, names);
    }
}
