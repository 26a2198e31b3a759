package org.renvaro.commands.general.chat;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;

/**
 * Stops a member of the sender's kingdom from talking to the kingdom ({@code /k broadcast} and the
 * kingdom's chat channels) until {@code /k unmute}. A member mutes only members of a lower rank, with
 * the kick permission. Mutes last until the server stops.
 */
public class CommandMute extends KingdomsCommand {
    /**
     * Keyed by player id rather than name, so a mute follows a renamed player. Nothing is written
     * to storage.
     */
    private static final Set<UUID> MUTED = ConcurrentHashMap.newKeySet();

    public CommandMute() {
        super("mute", true);
    }

    public static boolean isMuted(UUID player) {
        return MUTED.contains(player);
    }

    /**
     * Returns whether the player was muted. It is package-private, so outside this class only the
     * unmute command in this package clears mutes.
     */
    static boolean unmute(UUID player) {
        return MUTED.remove(player);
    }

    /**
     * The member named by the first argument, after checking the sender may mute or unmute them;
     * null after telling the sender why not.
     */
    static KingdomPlayer target(CommandContext context) {
        // The permission is checked before the argument is resolved, so a member without kick
        // permission learns nothing about the named player.
        context.assertHasKingdom();
        context.requireArgs(1);
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        if (!kp.hasPermission(StandardKingdomPermission.KICK)) {
            StandardKingdomPermission.KICK.sendDeniedMessage(player);
            return null;
        }

        OfflinePlayer offline = context.getOfflinePlayer(0);
        if (offline == null) return null;
        // This is set before the remaining checks so their error messages can name the target.
        context.var("target", offline.getName());
        if (offline.getUniqueId().equals(player.getUniqueId())) {
            context.sendError(KingdomsLang.COMMAND_MUTE_SELF);
            return null;
        }
        KingdomPlayer target = KingdomPlayer.getKingdomPlayer(offline);
        Kingdom kingdom = kp.getKingdom();
        // Membership is compared by kingdom id, so a player outside the sender's kingdom can't be
        // muted even when online.
        if (!kingdom.getId().equals(target.getKingdomId())) {
            context.sendError(KingdomsLang.NOT_FOUND_IN_YOUR_KINGDOM);
            return null;
        }
        Rank rank = kp.getRank(), targetRank = target.getRank();
        // Admins skip the rank rule. Ranks are compared only when both are known, so a missing
        // rank on either side lets the mute through.
        if (!kp.isAdmin() && rank != null && targetRank != null && !rank.isHigherThan(targetRank)) {
            context.sendError(KingdomsLang.COMMAND_MUTE_HIGHER_RANK);
            return null;
        }
        return target;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        KingdomPlayer target = target(context);
        if (target == null) return CommandResult.FAILED;
        // Set.add reports whether the id was new, so the check and the insert happen in one step.
        if (!MUTED.add(target.getId())) return context.fail(KingdomsLang.COMMAND_MUTE_ALREADY_MUTED);

        context.var("player", context.senderAsPlayer().getName());
        // Every online member of the kingdom is told, including the target.
        for (Player member : context.getKingdom().getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_MUTE_MUTED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        Kingdom kingdom = context.getKingdom();
        // Names are suggested only for the first argument, and only to senders in a kingdom.
        if (!context.isAtArg(0) || kingdom == null) return context.emptyTab();
        return context.getKingdomPlayers(kingdom, 0);
    }
}
