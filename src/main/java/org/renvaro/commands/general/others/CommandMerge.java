package org.renvaro.commands.general.others;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.locale.KingdomsLang;

/**
 * Merges two kingdoms, with the agreement of both kings: {@code /k merge <kingdom>} asks that kingdom to merge
 * into the sender's; its king agrees with {@code /k merge <asking kingdom>}. The merged kingdom is disbanded and
 * its members, bank and resource points go to the other one.
 */
public class CommandMerge extends KingdomsCommand {
    /**
     * The kingdom asked to merge, by the kingdom that asked it (until the server stops).
     */
    private static final Map<UUID, UUID> REQUESTS = new ConcurrentHashMap<>();

    public CommandMerge() {
        super("merge", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        Kingdom own = context.getKingdom();
        // Only the king may ask for a merge or agree to one.
        if (!player.getUniqueId().equals(own.getKingId())) return context.fail(KingdomsLang.COMMAND_MERGE_KING_ONLY);

        // A null kingdom ends the command without a further message here.
        Kingdom other = context.getKingdom(0);
        if (other == null) return CommandResult.FAILED;
        // The same kingdom object means the sender named their own kingdom.
        if (other == own) return context.fail(KingdomsLang.COMMAND_MERGE_SELF);
        context.var("kingdom", other.getName()).var("own", own.getName());

        // Requests are keyed by the asking kingdom. Example: A asks B, so REQUESTS[A]=B. When B's
        // king runs /k merge A, the lookup finds B, and B merges into A.
        if (!own.getId().equals(REQUESTS.get(other.getId()))) {
            // No request from the other kingdom: this one asks it.
            REQUESTS.put(own.getId(), other.getId());
            context.sendMessage(KingdomsLang.COMMAND_MERGE_REQUESTED);
            KingdomPlayer otherKing = other.getKing();
            Player otherKingPlayer = otherKing == null ? null : otherKing.getPlayer();
            // An offline king is not notified, but the request is still stored.
            if (otherKingPlayer != null) context.sendMessage(otherKingPlayer, KingdomsLang.COMMAND_MERGE_NOTIFY);
            return CommandResult.SUCCESS;
        }

        // The other kingdom asked this one to merge into it, and this king agrees.
        List<KingdomPlayer> members = new ArrayList<>(own.getKingdomPlayers());
        int max = other.getMaxMembers();
        // The limit is checked before the disband, so a refusal loses nothing. Example: 8 + 5
        // members with a maximum of 12 is refused.
        if (other.getMembers().size() + members.size() > max) {
            context.var("max", max);
            return context.fail(KingdomsLang.COMMAND_MERGE_MAX_MEMBERS);
        }

        // The bank, resource points and name are read while the kingdom still exists.
        double bank = own.getBank().get();
        double resourcePoints = own.getResourcePoints().get();
        String mergedName = own.getName();
        if (own.disband(GroupDisband.Reason.SELF).isCancelled()) return CommandResult.FAILED;
        // Both entries are cleared, including any request the merged kingdom had sent elsewhere.
        REQUESTS.remove(other.getId());
        REQUESTS.remove(own.getId());

        other.getBank().add(bank);
        other.getResourcePoints().add(resourcePoints);
        for (KingdomPlayer member : members) member.joinKingdom(other);

        context.var("merged", mergedName).var("kingdom", other.getName());
        for (Player online : Bukkit.getOnlinePlayers()) {
            // The message goes to every online member of the surviving kingdom, both old and newly
            // joined.
            if (other.isMember(online)) context.sendMessage(online, KingdomsLang.COMMAND_MERGE_MERGED);
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        Kingdom own = context.getKingdom();
        if (own == null || !context.isAtArg(0)) return context.emptyTab();
        // The sender's own kingdom is left out of the suggestions.
        return context.getKingdoms(0, name -> !name.equals(own.getName()));
    }
}
