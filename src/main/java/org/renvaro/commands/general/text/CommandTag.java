/*
 * Sets a kingdom's short tag through a player command and provides two static helpers. getTag
 * returns a group's stored tag or derives one from its name using configured regex rules. checkTag
 * validates a proposed tag against configured length, number, language, symbol and blacklist
 * rules, messaging the player on the first failure. execute joins the arguments, runs checkTag and
 * charges the kingdom bank unless the sender has the bypass permission, then renames the tag
 * through the group and announces the result to every online member.
 */
package org.renvaro.commands.general.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.KLogger;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.internal.numbers.AnyNumber;
import org.renvaro.utils.internal.numbers.Numbers;
import org.renvaro.utils.internal.string.NumberMatcher;
import org.renvaro.utils.string.Strings;

public class CommandTag extends KingdomsCommand {
    public CommandTag() {
        super("tag", true);
    }

    /**
     * A stored tag always wins; derivation from the name only happens when none is set.
     */
    public static String getTag(Group group) {
        if (group.getTag() != null) {
            return group.getTag();
        }

        // Derive a tag from the group name using the first configured pattern whose result is accepted.
        ConfigSection section = KingdomsConfig.TAGS_ATTEMPT_AUTOMATIC_SETTING.getManager().getSection().getSection();
        // Entries are tried in section key order, and the first one producing an acceptable
        // candidate decides the tag; entries with a missing or invalid regex are logged and
        // skipped.
        for (String key : section.getKeys()) {
            ConfigSection single = section.getSection(key);
            String regexStr = single.getString("regex");
            if (Strings.isNullOrEmpty(regexStr)) {
                KLogger.error("Kingdom tag automatic RegEx is not set for: " + key);
                continue;
            }
            Pattern regex;
            try {
                regex = Pattern.compile(regexStr);
            } catch (PatternSyntaxException ex) {
                KLogger.error("Kingdom tag automatic RegEx is invalid: " + key + " -> '" + regexStr + "' " + ex.getMessage());
                continue;
            }

            // The group name filtered by this pattern is the candidate tag; an empty candidate
            // moves on to the next entry.
            String tag = Strings.filterRegex(regex, group.getName());
            Matcher matcher = regex.matcher(tag);
            matcher.find();

            if (tag.isEmpty()) continue;

            // The optional 'count' value is parsed as a number matcher and tested against the
            // candidate's length; a 5-character candidate under a matcher that rejects 5 falls
            // through to the next entry.
            if (single.isSet("count")) {
                NumberMatcher matcher1 = NumberMatcher.parse(single.getString("count"));
                if (!matcher1.matches(AnyNumber.of(tag.length())))
                    continue;
            }

            return tag;
        }

        // With no usable entry, the full group name serves as the tag.
        return group.getName();
    }

    /**
     * Returns true only if every check passes; each failing check sends its own message and
     * returns at once, so at most one message is sent. Checks run in order: length, numbers,
     * English-only, symbols, blacklist.
     */
    public static boolean checkTag(String tagName, Player player) {
        int maxLength = KingdomsConfig.TAGS_MAX_LENGTH.getInt();
        int minLength = KingdomsConfig.TAGS_MIN_LENGTH.getInt();

        int length;
        if (KingdomsConfig.TAGS_IGNORE_COLORS.getBoolean())
            length = MessageHandler.stripColors(MessageHandler.colorize(tagName), false).length();
        else length = tagName.length();

        // Both bounds are inclusive: with a minimum of 2 and a maximum of 6, lengths 2 through 6
        // pass.
        if (length < minLength || length > maxLength) {
            KingdomsLang.COMMAND_TAG_NAME_LENGTH.sendMessage(player, "max", maxLength, "min", minLength);
            return false;
        }
        if (!KingdomsConfig.TAGS_ALLOW_NUMBERS.getBoolean() && Numbers.containsAnyLangNumber(tagName)) {
            KingdomsLang.COMMAND_TAG_NAME_NUMBERS.sendMessage(player);
            return false;
        }

        if (!KingdomsConfig.TAGS_ALLOW_NON_ENGLISH.getBoolean() && !Strings.isEnglish(tagName)) {
            KingdomsLang.COMMAND_TAG_NAME_ENGLISH.sendMessage(player);
            return false;
        }

        if (!KingdomsConfig.TAGS_ALLOW_SYMBOLS.getBoolean() && Strings.hasSymbol(tagName)) {
            KingdomsLang.COMMAND_TAG_NAME_HAS_SYMBOLS.sendMessage(player);
            return false;
        }

        boolean done = false;
        // Blacklist regexes are searched in the lower-cased tag (default locale), so a lowercase
        // pattern 'admin' also rejects 'ADMINS'.
        String lower = tagName.toLowerCase();
        for (String b : KingdomsConfig.TAGS_BLACKLISTED_NAMES.getStringList()) {
            Pattern pattern = Pattern.compile(b);
            Matcher matcher = pattern.matcher(lower);

            if (matcher.find()) {
                done = true;
                break;
            }
        }
        if (done) {
            KingdomsLang.KINGDOM_TAG_BLACKLISTED.sendMessage(player, "tag", tagName);
            return false;
        }

        return true;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();
        context.requireArgs(1);
        if (context.assertHasKingdom()) return CommandResult.FAILED;

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.LORE)) {
            StandardKingdomPermission.LORE.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        // When spaces are not allowed, the arguments are joined with an empty separator instead of
        // a single space.
        String name = Strings.buildArguments(context.args, KingdomsConfig.TAGS_ALLOW_SPACES.getBoolean() ? " " : "");

        Group kingdom = kingdomPlayer.getKingdom();
        double charged = 0;
        // Holders of the bypass permission skip both tag validation and the cost.
        if (!context.hasPermission(KingdomsDefaultPluginPermission.COMMAND_TAG_BYPASS_COST)) {
            if (!checkTag(name, player)) return CommandResult.FAILED;

            double cost = KingdomsConfig.ECONOMY_COSTS_TAG_KINGDOM.getDouble();
            if (!kingdom.getBank().has(cost)) {
                KingdomsLang.COMMAND_TAG_COST.sendMessage(player, "cost", cost);
                return CommandResult.FAILED;
            }

            // The bank is charged before the rename event. A cancelled rename gives the cost
            // back.
            kingdom.getBank().add(-cost);
            charged = cost;
        }

        // The previous tag is read before renaming so the announcement can show it; null selects
        // the 'set' message and the NONE placeholder instead of the 'changed' message.
        String tag = kingdom.getTag();
        if (kingdom.renameTag(name, kingdomPlayer).isCancelled()) {
            // charged stays 0 for bypass holders, so no money is ever added back for them.
            if (charged != 0) kingdom.getBank().add(charged);
            return CommandResult.FAILED;
        }

        MessagePlaceholderProvider provider = new MessagePlaceholderProvider()
                .parse("tag", tag == null ? (Object) KingdomsLang.NONE : (Object) tag).withContext(player);

        KingdomsLang lang = tag == null ? KingdomsLang.COMMAND_TAG_SET : KingdomsLang.COMMAND_TAG_CHANGED;
        // Every online member of the kingdom receives the message, not only the player who ran the
        // command.
        for (Player memberPlayer : kingdom.getOnlineMembers())
            lang.sendMessage(memberPlayer, provider);

        return CommandResult.SUCCESS;
    }
}
