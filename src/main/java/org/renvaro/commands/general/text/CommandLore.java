/*
 * Handles a player command that sets or clears their kingdom's lore text. Execution first requires
 * a player sender who belongs to a kingdom and holds the lore permission. A first argument
 * matching a configured removal keyword clears the lore. Otherwise the joined arguments are
 * checked (for non-admins) against length, language, symbol and regex blacklist settings,
 * optionally colour-compiled, and stored through the kingdom. A successful, non-cancelled change
 * ends with a land visualizer showing messages for the player's current chunk, and tab completion
 * offers only the first removal keyword.
 */
package org.renvaro.commands.general.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageCompilerSettings;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.land.indicator.LandVisualizer;
import org.renvaro.utils.string.Strings;

public class CommandLore extends KingdomsCommand {
    public CommandLore() {
        super("lore", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertPlayer();
        context.requireArgs(1);
        // A true result ends the command as failed without any message being sent from this
        // method.
        if (context.assertHasKingdom()) return CommandResult.FAILED;

        String[] args = context.args;
        CommandSender sender = context.getMessageReceiver();
        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);

        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.LORE)) {
            StandardKingdomPermission.LORE.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        // Removal keywords are matched exactly and case-sensitively through List.contains, so with
        // the keyword 'remove' the input 'Remove' is stored as lore instead of clearing it.
        if (context.isAtArg(0) && KingdomsConfig.KINGDOM_LORE_REMOVE_KEYWORDS.getStringList().contains(args[0])) {
            Kingdom kingdom = kingdomPlayer.getKingdom();

            // Passing null clears the lore; if the returned event is cancelled, no removal message
            // is sent.
            if (kingdom.setLore(null, kingdomPlayer).isCancelled())
                return CommandResult.FAILED;

            KingdomsLang.COMMAND_LORE_REMOVED.sendMessage(player);
            return CommandResult.FAILED;
        }

        // All arguments are joined into one lore string, and the following limits are skipped
        // entirely for kingdom admins.
        String lore = context.joinArgs();
        if (!kingdomPlayer.isAdmin()) {
            int maxLength = KingdomsConfig.KINGDOM_LORE_MAX_LENGTH.getInt();

            int length;
            // When colours are ignored, codes are translated first and then stripped, so they add
            // nothing to the counted length that is compared with the configured maximum.
            if (KingdomsConfig.KINGDOM_LORE_IGNORE_COLORS.getBoolean())
                length = MessageHandler.stripColors(MessageHandler.colorize(lore), false).length();
            else length = lore.length();

            if (length > maxLength) {
                KingdomsLang.COMMAND_LORE_NAME_LENGTH.sendMessage(sender,
                        "limit", maxLength,
                        "length", length
                );
                return CommandResult.FAILED;
            }
            if (!KingdomsConfig.KINGDOM_LORE_ALLOW_NON_ENGLISH.getBoolean() && !Strings.isEnglish(lore)) {
                KingdomsLang.COMMAND_LORE_NAME_ENGLISH.sendMessage(player);
                return CommandResult.FAILED;
            }

            if (!KingdomsConfig.KINGDOM_LORE_ALLOW_SYMBOLS.getBoolean() && Strings.hasSymbol(lore)) {
                KingdomsLang.COMMAND_LORE_NAME_HAS_SYMBOLS.sendMessage(player);
                return CommandResult.FAILED;
            }

            // Each blacklist entry is compiled as a regular expression and searched anywhere in
            // the raw lore, so an entry 'bad' also rejects 'notbad'; the first hit stops the loop.
            boolean done = false;
            for (String b : KingdomsConfig.KINGDOM_LORE_BLACKLISTED_NAMES.getStringList()) {
                Pattern pattern = Pattern.compile(b);
                Matcher matcher = pattern.matcher(lore);

                if (matcher.find()) {
                    done = true;
                    break;
                }
            }
            if (done) {
                KingdomsLang.COMMAND_LORE_BLACKLISTED.sendMessage(sender);
                return CommandResult.FAILED;
            }
        }

        // Colour compilation runs after validation, so every check above sees the raw text exactly
        // as the player typed it.
        if (KingdomsConfig.KINGDOM_LORE_ALLOW_COLORS.getBoolean())
            lore = MessageCompiler.compile(lore, MessageCompilerSettings.none().colorize()).buildPlain(new MessagePlaceholderProvider());
        Kingdom kingdom = kingdomPlayer.getKingdom();

        if (kingdom.setLore(lore, kingdomPlayer).isCancelled())
            return CommandResult.FAILED;

        // Shows the player the land messages for the chunk they are standing in, once the new lore
        // has been accepted.
        new LandVisualizer()
                .forLand(SimpleChunkLocation.of(player.getLocation()))
                .forPlayer(player, kingdomPlayer)
                .displayMessages();
        return CommandResult.SUCCESS;
    }

    @Override
    public @Nullable List<String> tabComplete(@NonNull CommandTabContext context) {
        // Only the first argument gets suggestions.
        if (!context.isAtArg(0)) return new ArrayList<>();

        List<String> possible = KingdomsConfig.KINGDOM_LORE_REMOVE_KEYWORDS.getStringList();
        if (possible.isEmpty()) return new ArrayList<>();

        String first = possible.get(0);
        String currentArg = context.args[0];
        // An empty argument, or a case-insensitive prefix of the first keyword, yields that
        // keyword; for example 'RE' completes to 'remove'.
        if (currentArg.isEmpty() || first.toLowerCase(Locale.ENGLISH).startsWith(currentArg.toLowerCase(Locale.ENGLISH))) {
            return Collections.singletonList(possible.get(0));
        }

        return new ArrayList<>();
    }
}
