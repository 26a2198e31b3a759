/*
 * Manages a kingdom's invite codes for members with the INVITE permission. Every call first purges
 * codes whose hasExpired is true. It then either lists the remaining codes, removes one by its
 * exact code string, or creates one. Creating parses an optional use count and an optional
 * duration, where 0 and Duration.ZERO mean unlimited. The new code is stored under its own string
 * in the kingdom's code map, which is the map CommandAccept searches.
 */
package org.renvaro.commands.general.invitations;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.InviteCode;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.time.TimeFormatter;
import org.renvaro.utils.time.TimeUtils;

/**
 * The kingdom's invite codes, with which players join through {@link CommandAccept}: lists them,
 * {@code create [uses] [expiration]} makes one (unlimited uses and no expiration by default) and
 * {@code remove <code>} removes one. Used-up and expired codes are dropped.
 */
public class CommandInviteCodes extends KingdomsCommand {
    public CommandInviteCodes() {
        super("invitecodes", true);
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
        Map<String, InviteCode> codes = kingdom.getInviteCodes();
        // Removal happens on the kingdom's own map, so stale codes disappear for every later
        // reader, not only for this listing.
        codes.values().removeIf(InviteCode::hasExpired);

        if (!context.hasArgs(1)) {
            if (codes.isEmpty()) return context.fail(KingdomsLang.COMMAND_INVITECODES_NONE);
            for (InviteCode code : codes.values()) {
                // A stored 0 is shown as infinity. Otherwise the expiration is treated as an
                // absolute millisecond time, and the time left is that value minus now. For
                // example, an expiration 5000 ms after now is shown as 5 seconds.
                context.sendMessage(KingdomsLang.COMMAND_INVITECODES_ENTRY,
                        "code", code.getCode(), "used", code.getUsedBy().size(), "uses", code.getUses() == 0 ? "∞" : code.getUses(),
                        "expires", code.getExpiration() == 0 ? "∞" : TimeFormatter.ofRaw(code.getExpiration() - System.currentTimeMillis()));
            }
            return CommandResult.SUCCESS;
        }

        if (context.argEquals(0, "remove")) {
            context.requireArgs(2);
            context.var("code", context.arg(1));
            // Map.remove returns null when no code with exactly that key existed.
            if (codes.remove(context.arg(1)) == null) return context.fail(KingdomsLang.COMMAND_INVITECODES_NOT_FOUND);
            context.sendMessage(KingdomsLang.COMMAND_INVITECODES_REMOVED);
            return CommandResult.SUCCESS;
        }
        if (!context.argEquals(0, "create")) {
            context.wrongUsage();
            return CommandResult.FAILED;
        }

        int uses = 0;
        if (context.hasArgs(2)) {
            Double number = context.getDouble(1);
            if (number == null) return CommandResult.FAILED;
            if (number < 0) return context.var("amount", context.arg(1)).fail(KingdomsLang.INVALID_AMOUNT);
            // Fractions are truncated, so 2.7 allows 2 uses. Any value below 1, such as 0.5,
            // becomes 0, which means unlimited.
            uses = number.intValue();
        }
        Duration expiration = Duration.ZERO;
        if (context.hasArgs(3)) {
            // A null result means the text could not be read as a time.
            Long millis = TimeUtils.parseTime(context.arg(2));
            if (millis == null) {
                context.var("arg", context.arg(2));
                return context.fail(KingdomsLang.INVALID_NUMBER);
            }
            expiration = Duration.ofMillis(millis);
        }

        InviteCode code = kingdom.generateInviteCode(expiration, player.getUniqueId(), uses);
        // The code is stored under its own string, which is the key that CommandAccept.findCode
        // and the remove branch look up.
        codes.put(code.getCode(), code);
        context.sendMessage(KingdomsLang.COMMAND_INVITECODES_CREATED, "code", code.getCode());
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        Kingdom kingdom = context.getKingdom();
        if (kingdom == null) return context.emptyTab();
        if (context.isAtArg(0)) return context.suggest(0, Arrays.asList("create", "remove"));
        if (context.isAtArg(1)) {
            // Only the remove branch suggests the stored codes. Any other first word gets the
            // [uses] hint, as if it were create.
            if (context.args[0].equalsIgnoreCase("remove")) return context.suggest(1, new ArrayList<>(kingdom.getInviteCodes().keySet()));
            return context.tabComplete("[uses]");
        }
        if (context.isAtArg(2) && context.args[0].equalsIgnoreCase("create")) return context.tabComplete("[expiration]");
        return context.emptyTab();
    }
}
