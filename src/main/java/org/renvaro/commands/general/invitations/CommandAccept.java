/*
 * Lets a player without a kingdom join one, either through a pending invite or through a kingdom's
 * invite code. With no argument, the player's only invite is used. An argument is first taken as
 * the name of a kingdom that invited the player; otherwise it is searched as an invite code across
 * all loaded kingdoms. After the expiry checks, checkRequirementsToJoin (shared with
 * CommandJoinRequests) checks the player's own membership and the kingdom's capacity. Membership
 * is re-read after joining, because a listener may cancel the join.
 */
package org.renvaro.commands.general.invitations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.InviteCode;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Accepts the invite of a kingdom (the only one when none is named), or joins with an invite code of
 * {@link CommandInviteCodes}.
 */
public class CommandAccept extends KingdomsCommand {
    public CommandAccept() {
        super("accept", true);
    }

    /**
     * What keeps the player from joining the kingdom, whatever the invitation: being in a kingdom already, or
     * the kingdom being full.
     *
     * @return the message telling why, or null when the player may join.
     */
    public static @Nullable KingdomsLang checkRequirementsToJoin(Player player, Kingdom kingdom) {
        if (KingdomPlayer.getKingdomPlayer(player).hasKingdom()) return KingdomsLang.COMMAND_ACCEPT_ALREADY_IN_KINGDOM;
        // The kingdom is full once its member count reaches the cap. For example, 10 members with
        // a maximum of 10 refuses the next player.
        if (kingdom.getMembers().size() >= kingdom.getMaxMembers()) return KingdomsLang.COMMAND_ACCEPT_MAX_MEMBERS;
        return null;
    }

    /**
     * The kingdom's invite code of that name, searched among all kingdoms; null when none.
     */
    private static @Nullable Kingdom findCode(String code) {
        // Scans every loaded kingdom in turn, and the first kingdom whose code map holds the key
        // is returned.
        for (Kingdom kingdom : KingdomsDataCenter.get().getKingdomManager().getLoadedData()) {
            if (kingdom.getInviteCodes().containsKey(code)) return kingdom;
        }
        return null;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();
        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        if (kingdomPlayer.hasKingdom()) return context.fail(KingdomsLang.COMMAND_ACCEPT_ALREADY_IN_KINGDOM);

        Map<UUID, KingdomInvite> invites = kingdomPlayer.getInvites();
        Kingdom kingdom;
        InviteCode code = null;
        if (!context.hasArgs(1)) {
            if (invites.isEmpty()) return context.fail(KingdomsLang.COMMAND_ACCEPT_NO_INVITES);
            if (invites.size() != 1) return context.fail(KingdomsLang.COMMAND_ACCEPT_MULTIPLE_INVITES);
            // The key of the only invite is the id of the inviting kingdom.
            kingdom = Kingdom.getKingdom(invites.keySet().iterator().next());
            if (kingdom == null) {
                // The inviting kingdom no longer exists, so the only invite, which now points at
                // nothing, is dropped.
                invites.clear();
                return context.fail(KingdomsLang.COMMAND_DECLINE_NO_LONGER_EXISTS);
            }
        } else {
            kingdom = Kingdom.getKingdom(context.arg(0));
            // A named kingdom that did not invite the player still goes on to the code search. If
            // no code matches either, that kingdom stays selected and is refused further down as
            // not invited.
            if (kingdom == null || !invites.containsKey(kingdom.getId())) {
                // Not an invite: maybe an invite code.
                Kingdom codeKingdom = findCode(context.arg(0));
                if (codeKingdom != null) {
                    kingdom = codeKingdom;
                    code = codeKingdom.getInviteCodes().get(context.arg(0));
                } else if (kingdom == null) {
                    context.var("kingdom", context.arg(0));
                    return context.fail(KingdomsLang.NOT_FOUND_KINGDOM);
                }
            }
        }

        context.var("kingdom", kingdom.getName());
        // A join by code never looks at the invite map. A join by invite removes an invite that
        // can no longer be accepted, so it is not tried again.
        if (code != null) {
            if (code.hasExpired()) {
                context.var("code", code.getCode());
                return context.fail(KingdomsLang.COMMAND_ACCEPT_CODE_USED_UP);
            }
        } else {
            KingdomInvite invite = invites.get(kingdom.getId());
            if (invite == null) return context.fail(KingdomsLang.COMMAND_ACCEPT_NOT_INVITED);
            if (!invite.canAccept()) {
                invites.remove(kingdom.getId());
                return context.fail(KingdomsLang.COMMAND_ACCEPT_EXPIRED);
            }
        }

        KingdomsLang lang = checkRequirementsToJoin(player, kingdom);
        if (lang != null) {
            // Both possible messages get the kingdom as context and the member cap as the max
            // placeholder.
            lang.sendError(player, new MessagePlaceholderProvider().withContext(kingdom).raw("max", kingdom.getMaxMembers()));
            return CommandResult.FAILED;
        }

        kingdomPlayer.joinKingdom(kingdom);
        // A listener may have cancelled the join.
        if (!kingdom.isMember(kingdomPlayer)) return CommandResult.FAILED;
        // In a kingdom, the other invites are of no more use.
        invites.clear();
        // The use is recorded only after the join held, so a cancelled join is never added to
        // getUsedBy.
        if (code != null) code.getUsedBy().add(player.getUniqueId());

        context.sendMessage(KingdomsLang.COMMAND_ACCEPT_ACCEPTED);
        for (Player member : kingdom.getOnlineMembers()) {
            // The reference comparison skips the joiner, who has already received the accepted
            // message.
            if (member != player) context.sendMessage(member, KingdomsLang.COMMAND_JOIN_JOINED);
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        if (!context.isPlayer() || !context.isAtArg(0)) return context.emptyTab();
        List<String> names = new ArrayList<>();
        // Suggests the names of inviting kingdoms that still exist. Ids of removed kingdoms are
        // skipped here but left in the map.
        for (UUID id : context.getKingdomPlayer().getInvites().keySet()) {
            Kingdom kingdom = Kingdom.getKingdom(id);
            if (kingdom != null) names.add(kingdom.getName());
        }
        return context.suggest(0, names);
    }
}
