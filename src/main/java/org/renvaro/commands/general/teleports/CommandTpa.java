package org.renvaro.commands.general.teleports;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.locale.KingdomsLang;

/**
 * Asks a member of the sender's kingdom to be teleported to them; they answer with {@code /k tpaccept}
 * or {@code /k tpareject} before the request expires.
 */
public class CommandTpa extends KingdomsCommand {
    /**
     * The pending requests by the id of the player asked, then by the id of the asking player, with the
     * time (epoch millis) each expires at, oldest first.
     */
    static final Map<UUID, Map<UUID, Long>> REQUESTS = new ConcurrentHashMap<>();

    public CommandTpa() {
        super("tpa", true);
    }

    /**
     * The unexpired requests made to the player, oldest first; expired ones are dropped.
     */
    static Map<UUID, Long> requestsTo(Player player) {
        // With no entry, a new empty map is returned and not stored, so nothing put in it is kept;
        // adding goes through REQUESTS.computeIfAbsent.
        Map<UUID, Long> requests = REQUESTS.get(player.getUniqueId());
        if (requests == null) return new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        // Pruned in place on the shared map; an expiry equal to now already counts as expired.
        requests.values().removeIf(expiry -> expiry <= now);
        return requests;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);
        Player player = context.senderAsPlayer();
        Player target = context.getPlayer(0);
        if (target == null) return CommandResult.FAILED;
        context.var("target", target.getName()).var("requester", player.getName());

        if (target.getUniqueId().equals(player.getUniqueId())) return context.fail(KingdomsLang.COMMAND_TPA_SELF);
        Kingdom kingdom = context.getKingdom();
        if (!kingdom.isMember(target)) return context.fail(KingdomsLang.NOT_FOUND_IN_YOUR_KINGDOM);

        // A LinkedHashMap keeps insertion order (oldest first) but is not thread-safe, so the uses
        // below hold its lock.
        Map<UUID, Long> requests = REQUESTS.computeIfAbsent(target.getUniqueId(), k -> new LinkedHashMap<>());
        synchronized (requests) {
            // The duplicate check and the put share one lock, so two requests from the same player
            // cannot both pass.
            if (requestsTo(target).containsKey(player.getUniqueId())) return context.fail(KingdomsLang.COMMAND_TPA_ALREADY_REQUESTED);
            long expiration = KingdomsConfig.Teleports.TPA_EXPIRATION.getManager().getTimeMillis();
            // The expiry is absolute: with an expiration of 60000 ms it is now + 60000, and the
            // message shows 60.
            requests.put(player.getUniqueId(), System.currentTimeMillis() + expiration);
            // Integer division: 1500 ms shows as 1 second.
            context.var("expiration", expiration / 1000);
        }

        context.sendMessage(KingdomsLang.COMMAND_TPA_SENT);
        context.sendMessage(target, KingdomsLang.COMMAND_TPA_RECEIVED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        Kingdom kingdom = context.getKingdom();
        if (!context.isAtArg(0) || kingdom == null) return context.emptyTab();
        // The sender is left out by reference, along with anyone outside their kingdom.
        return context.getPlayers(0, player -> kingdom.isMember(player) && player != context.getMessageReceiver());
    }
}
