package org.renvaro.commands.general.text;

import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.utils.string.Strings;

/**
 * Renames the sender's kingdom. The name rules ({@link #checkName(String, Player)}) and the taken-name check
 * ({@link #forbidden(Player, String)}) are shared with the creation of a kingdom.
 */
public class CommandRename extends KingdomsCommand {
    public CommandRename() {
        super("rename", true);
    }

    /**
     * Whether no kingdom may take the name, whoever asks: another kingdom already has it. Tells the player.
     */
    public static boolean forbidden(Player player, String name) {
        // Any kingdom found under the name makes it forbidden; execute skips this call for a new
        // casing of the kingdom's own name.
        Kingdom existing = Kingdom.getKingdom(name);
        if (existing == null) return false;
        KingdomsLang.COMMAND_RENAME_TAKEN.sendError(player, "name", name);
        return true;
    }

    /**
     * Checks the name against the configured rules (length, English letters, symbols, blacklist) and tells the
     * player the first rule it breaks.
     *
     * @return whether the name passes every rule.
     */
    public static boolean checkName(String name, Player player) {
        // With ignore-colors the color codes are turned into colors and stripped before counting,
        // so only the visible text counts toward the length.
        int length = KingdomsConfig.KINGDOM_NAME_IGNORE_COLORS.getBoolean()
                ? MessageHandler.stripColors(MessageHandler.colorize(name), false).length() : name.length();
        int min = KingdomsConfig.KINGDOM_NAME_MIN_LENGTH.getInt();
        int max = KingdomsConfig.KINGDOM_NAME_MAX_LENGTH.getInt();
        // Both bounds are inclusive: with 3 and 16, lengths 3 to 16 pass.
        if (length < min || length > max) {
            KingdomsLang.COMMAND_RENAME_LENGTH.sendError(player, "min", min, "max", max);
            return false;
        }
        // The rules are checked in this order and only the first broken one is reported.
        if (!KingdomsConfig.KINGDOM_NAME_ALLOW_NON_ENGLISH.getBoolean() && !Strings.isEnglish(name)) {
            KingdomsLang.COMMAND_RENAME_ENGLISH.sendError(player);
            return false;
        }
        if (!KingdomsConfig.KINGDOM_NAME_ALLOW_SYMBOLS.getBoolean() && Strings.hasSymbol(name)) {
            KingdomsLang.COMMAND_RENAME_SYMBOLS.sendError(player);
            return false;
        }

        // Blacklist patterns are matched against the lower-case name, as for tags.
        String lower = name.toLowerCase();
        for (String blacklisted : KingdomsConfig.KINGDOM_NAME_BLACKLISTED_NAMES.getStringList()) {
            // find matches anywhere in the name, so a pattern "war" also refuses "Warlords"; each
            // pattern is compiled on every call, and a malformed one throws
            // PatternSyntaxException.
            if (Pattern.compile(blacklisted).matcher(lower).find()) {
                KingdomsLang.COMMAND_RENAME_BLACKLISTED.sendError(player, "name", name);
                return false;
            }
        }
        return true;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        // Like the tag and the lore, the name is the kingdom's text and needs the LORE permission.
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.LORE)) {
            StandardKingdomPermission.LORE.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        String name = Strings.buildArguments(context.args, KingdomsConfig.KINGDOM_NAME_ALLOW_SPACES.getBoolean() ? " " : "");
        // Checked first, so the current name is reported as the same name, not as taken.
        if (name.equals(kingdom.getName())) return context.fail(KingdomsLang.COMMAND_RENAME_SAME);
        // A new casing of the kingdom's own name is not taken by another kingdom.
        if (!name.equalsIgnoreCase(kingdom.getName()) && forbidden(player, name)) return CommandResult.FAILED;

        double cost = 0;
        // Admins skip the name rules and the cost, but not the taken check above.
        if (!kingdomPlayer.isAdmin()) {
            if (!checkName(name, player)) return CommandResult.FAILED;
            cost = KingdomsConfig.ECONOMY_COSTS_RENAME_KINGDOM.getDouble();
            // The bank is only checked here; the money is taken after the rename, so a cancelled
            // rename costs nothing.
            if (cost > 0 && !kingdom.getBank().has(cost)) {
                context.var("cost", cost);
                return context.fail(KingdomsLang.COMMAND_RENAME_COST);
            }
        }

        // Read before renaming, for the message.
        String oldName = kingdom.getName();
        if (kingdom.rename(name, kingdomPlayer).isCancelled()) return CommandResult.FAILED;
        if (cost > 0) kingdom.getBank().subtract(cost);

        context.var("old", oldName).var("kingdom", name).var("player", player.getName());
        for (Player member : kingdom.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_RENAME_CHANGED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return context.isAtArg(0) ? context.tabComplete("<name>") : context.emptyTab();
    }
}
