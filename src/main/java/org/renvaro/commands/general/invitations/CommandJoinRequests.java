/*
 * Lets members with the INVITE permission handle pending requests to join their kingdom, held as
 * the set of UUIDs from JoinRequests.getRequests. Each run first drops requesters who already
 * belong to a kingdom. It then either lists the rest by name, or accepts or denies one named
 * requester. Accepting checks capacity, and for an online requester also runs
 * CommandAccept.checkRequirementsToJoin. An offline requester can join too. Membership is
 * confirmed before the request and the requester's invites are cleared.
 */
package org.renvaro.commands.general.invitations;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.inviterequests.JoinRequests;

/**
 * Lists the players who asked to join the sender's kingdom ({@link CommandRequestJoin}), and accepts
 * ({@code accept <player>}) or denies ({@code deny <player>}) one of them.
 */
public class CommandJoinRequests extends KingdomsCommand {
    public CommandJoinRequests() {
        super("joinrequests", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.INVITE)) {
            StandardKingdomPermission.INVITE.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        // The set is changed in place here and below, which is how requests are removed.
        Set<UUID> requests = JoinRequests.getRequests(kingdom);
        // Players who joined a kingdom meanwhile no longer wait.
        requests.removeIf(id -> KingdomPlayer.getKingdomPlayer(id).hasKingdom());

        if (!context.hasArgs(1)) {
            if (requests.isEmpty()) return context.fail(KingdomsLang.COMMAND_JOINREQUESTS_NONE);
            for (UUID id : requests) context.sendMessage(KingdomsLang.COMMAND_JOINREQUESTS_ENTRY, "name", Bukkit.getOfflinePlayer(id).getName());
            return CommandResult.SUCCESS;
        }

        boolean accept;
        if (context.argEquals(0, "accept")) accept = true;
        else if (context.argEquals(0, "deny")) accept = false;
        else {
            context.wrongUsage();
            return CommandResult.FAILED;
        }
        // This check comes after the action word, so an unknown word gets the usage message even
        // when no name follows.
        context.requireArgs(2);

        OfflinePlayer requester = null;
        // Names are compared ignoring case, and the loop does not stop, so if two requesters
        // match, the last one in iteration order is taken.
        for (UUID id : requests) {
            OfflinePlayer offline = Bukkit.getOfflinePlayer(id);
            if (context.arg(1).equalsIgnoreCase(offline.getName())) requester = offline;
        }
        context.var("name", context.arg(1)).var("kingdom", kingdom.getName());
        if (requester == null) return context.fail(KingdomsLang.COMMAND_JOINREQUESTS_NOT_REQUESTED);

        if (!accept) {
            requests.remove(requester.getUniqueId());
            context.sendMessage(KingdomsLang.COMMAND_JOINREQUESTS_DENIED);
            // Only an online requester is told about the denial.
            if (requester.getPlayer() != null) context.sendMessage(requester.getPlayer(), KingdomsLang.COMMAND_JOINREQUESTS_DENIED_NOTIFY);
            return CommandResult.SUCCESS;
        }

        Player online = requester.getPlayer();
        KingdomPlayer joining = KingdomPlayer.getKingdomPlayer(requester);
        // checkRequirementsToJoin needs a Player, so it runs only when the requester is online.
        KingdomsLang lang = online == null ? null : CommandAccept.checkRequirementsToJoin(online, kingdom);
        // An offline requester is checked the same way: full kingdom only (a kingdom member was removed above).
        if (online == null && kingdom.getMembers().size() >= kingdom.getMaxMembers()) lang = KingdomsLang.COMMAND_ACCEPT_MAX_MEMBERS;
        if (lang != null) {
            lang.sendError(player, new MessagePlaceholderProvider().withContext(kingdom).raw("max", kingdom.getMaxMembers()));
            return CommandResult.FAILED;
        }

        // joinKingdom is called on the KingdomPlayer, so an offline requester is added as well.
        joining.joinKingdom(kingdom);
        // A listener may have cancelled the join.
        if (!kingdom.isMember(joining)) return CommandResult.FAILED;
        // The request is removed only after the join held, so a cancelled join leaves it in place
        // to be accepted again.
        requests.remove(requester.getUniqueId());
        joining.getInvites().clear();

        for (Player member : kingdom.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_JOINREQUESTS_ACCEPTED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        Kingdom kingdom = context.getKingdom();
        if (kingdom == null) return context.emptyTab();
        if (context.isAtArg(0)) return context.suggest(0, java.util.Arrays.asList("accept", "deny"));
        if (!context.isAtArg(1)) return context.emptyTab();
        List<String> names = new ArrayList<>();
        // This reads the stored set without pruning it, so it may still suggest requesters who
        // have since joined elsewhere. Players without a known name are skipped.
        for (UUID id : JoinRequests.getRequests(kingdom)) {
            String name = Bukkit.getOfflinePlayer(id).getName();
            if (name != null) names.add(name);
        }
        return context.suggest(1, names);
    }
}
