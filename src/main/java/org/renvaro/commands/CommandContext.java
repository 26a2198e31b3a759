package org.renvaro.commands;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.commands.general.admin.CommandSession;
import org.renvaro.commands.general.admin.SessionAnswer;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.ContextualMessageSender;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.Language;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;

/**
 * One run of a command: its sender, its arguments (the words after the command's name) and the placeholders
 * its messages are built with.
 * <p>
 * The checks named {@code assert...} and {@code require...} return false when met; when not met they send
 * the reason and throw {@link CommandUserError}, which ends the command as failed.
 */
public class CommandContext implements ContextualMessageSender {
    protected final Kingdoms plugin;
    protected final @Nullable KingdomsCommand command;
    protected final CommandSender sender;
    public final String[] args;
    private final MessagePlaceholderProvider messageContext;
    private CommandLoggingLevel loggingLevel = CommandLoggingLevel.ALL;
    /**
     * The questions of {@link #requireYesNo(Messenger)} the sender already answered with yes.
     */
    private final Set<Messenger> confirmed = new HashSet<>();

    public CommandContext(Kingdoms plugin, @Nullable KingdomsCommand command, CommandSender sender, String[] args) {
        this.plugin = plugin;
        this.command = command;
        this.sender = sender;
        this.args = args;
        this.messageContext = new MessagePlaceholderProvider();
        // Lets messages fill placeholders about the sending player. The console gets none.
        if (sender instanceof Player) messageContext.withContext((Player) sender);
        // Gives every message of this run a cmd placeholder for the command's name.
        if (command != null) messageContext.raw("cmd", command.getDisplayName());
    }

    public @Nullable KingdomsCommand getCommand() {
        return command;
    }

    public Kingdoms getPlugin() {
        return plugin;
    }

    @Override
    public @NotNull CommandSender getMessageReceiver() {
        return sender;
    }

    @Override
    public @NotNull MessagePlaceholderProvider getMessageContext() {
        return messageContext;
    }

    /**
     * The player's id, or a fixed id for the console.
     */
    public UUID getReceiverUUID() {
        return sender instanceof Player ? ((Player) sender).getUniqueId() : new UUID(0, 0);
    }

    public CommandLoggingLevel getLoggingLevel() {
        return loggingLevel;
    }

    public void setLoggingLevel(CommandLoggingLevel loggingLevel) {
        this.loggingLevel = loggingLevel;
    }

    public Language getLanguage() {
        return LanguageManager.localeOf(sender);
    }

    @Override
    public boolean isPlayer() {
        return sender instanceof Player;
    }

    public Player senderAsPlayer() {
        // Throws ClassCastException for the console, so call it only after isPlayer or
        // assertPlayer.
        return (Player) sender;
    }

    public KingdomPlayer getKingdomPlayer() {
        return KingdomPlayer.getKingdomPlayer(senderAsPlayer());
    }

    /**
     * The sender's kingdom, or null (unannotated: commands read it after {@link #assertHasKingdom()}).
     */
    public Kingdom getKingdom() {
        // The console always gets null.
        return isPlayer() ? getKingdomPlayer().getKingdom() : null;
    }

    // ---------------------------------------------------------------- Messages

    /**
     * Messages are sent only when the logging level is {@link CommandLoggingLevel#ALL}, errors from
     * {@link CommandLoggingLevel#ERRORS}.
     */
    @Override
    public void sendMessage(@NotNull CommandSender receiver, @NotNull Messenger messenger, Object @NotNull ... args) {
        // Only messages to the sender are muted. Messages to other receivers always go out.
        if (receiver == sender && !loggingLevel.atLeast(CommandLoggingLevel.ALL)) {
            // The placeholders are still kept, so a later message that does get sent can use them.
            if (args.length != 0) messageContext.placeholders(args);
            return;
        }
        ContextualMessageSender.super.sendMessage(receiver, messenger, args);
    }

    @Override
    public void sendError(@NotNull Messenger messenger, Object @NotNull ... args) {
        // Errors are muted only at NONE.
        if (!loggingLevel.atLeast(CommandLoggingLevel.ERRORS)) {
            if (args.length != 0) messageContext.placeholders(args);
            return;
        }
        ContextualMessageSender.super.sendError(messenger, args);
    }

    @Override
    public @NotNull CommandContext var(@NotNull String key, @Nullable Object value) {
        ContextualMessageSender.super.var(key, value);
        return this;
    }

    /**
     * Sends the error and gives {@link CommandResult#FAILED}.
     */
    public CommandResult fail(Messenger messenger) {
        sendError(messenger);
        return CommandResult.FAILED;
    }

    /**
     * The message {@code command-<command path>-<key>} of the language file, e.g. {@code command-ally-limit}.
     */
    public Messenger lang(String key) {
        // Example: command path admin.silent and key usage give command-admin-silent-usage.
        // Without a command, the key is used as the whole path.
        String path = command == null ? key : "command-" + command.getPath().replace('.', '-').toLowerCase(Locale.ENGLISH) + '-' + key;
        return new LanguageEntryMessenger(path).safe();
    }

    /**
     * Tells the sender how the command is used and ends it.
     */
    public void wrongUsage() {
        // The supplied message is used when the command has no usage entry of its own.
        throw new CommandUserError(new LanguageEntryMessenger("command-" + (command == null ? "" : command.getPath().replace('.', '-').toLowerCase(Locale.ENGLISH)) + "-usage")
                .or(() -> KingdomsLang.COMMANDS_MISSING_ARGUMENTS));
    }

    // ---------------------------------------------------------------- Checks

    public boolean assertPlayer() {
        // The false return lets a check sit inside a condition. A failed check always leaves by
        // the exception.
        if (!isPlayer()) throw new CommandUserError(KingdomsLang.COMMANDS_NOT_PLAYER);
        return false;
    }

    public boolean assertHasKingdom() {
        // Must run first, because getKingdomPlayer below casts the sender to a player.
        assertPlayer();
        if (!getKingdomPlayer().hasKingdom()) throw new CommandUserError(KingdomsLang.NO_KINGDOM_DEFAULT);
        return false;
    }

    public boolean assertHasNation() {
        assertHasKingdom();
        // getKingdom is not null here, because assertHasKingdom has passed.
        if (!getKingdom().hasNation()) throw new CommandUserError(KingdomsLang.NO_NATION);
        return false;
    }

    /**
     * Requires at least the given number of arguments.
     */
    public boolean requireArgs(int count) {
        // wrongUsage throws, so false is returned only when there are enough arguments.
        if (args.length < count) wrongUsage();
        return false;
    }

    /**
     * Whether there are at least the given number of arguments.
     */
    public boolean hasArgs(int count) {
        return args.length >= count;
    }

    public boolean argsLengthEquals(int count) {
        return args.length == count;
    }

    /**
     * Whether the argument at the index is the last one.
     */
    public boolean isAtArg(int index) {
        // Example: with two arguments, isAtArg(1) is true. With no arguments, no index is.
        return args.length - 1 == index;
    }

    public boolean hasPermission() {
        // The console and contexts without a command always pass. Kingdom admins pass every
        // command.
        return command == null || !(sender instanceof Player) || command.hasPermission(sender) || getKingdomPlayer().isAdmin();
    }

    public boolean hasPermission(KingdomsDefaultPluginPermission permission) {
        return permission.hasPermission(sender);
    }

    public boolean hasPermission(KingdomsDefaultPluginPermission permission, boolean operatorsBypass) {
        return permission.hasPermission(sender, operatorsBypass);
    }

    /**
     * Asks the sender the question; the command goes on only when the sender answers {@code /k session yes},
     * which runs it again with this question answered. Until then the command ends here.
     */
    public void requireYesNo(Messenger question) {
        // Filled on the rerun's context, so a question answered with yes is passed over and the
        // command goes on to its next step.
        if (confirmed.contains(question)) return;
        sendMessage(question);
        // Captured now, because the answer comes after this run has already ended.
        String[] line = fullLine();
        // Earlier answers are carried over as well, so a command that asks several questions asks
        // each one only once.
        Set<Messenger> answered = new HashSet<>(confirmed);
        answered.add(question);
        CommandSession.addSession(sender, Namespace.kingdoms("COMMAND_CONFIRMATION"), Duration.ofSeconds(30), messageContext, answer -> {
            if (SessionAnswer.get(answer) == SessionAnswer.YES) {
                CommandContext again = KingdomsCommandHandler.parse(sender, line);
                again.confirmed.addAll(answered);
                KingdomsCommandHandler.handle(again);
            }
            // Returning false ends the session after one answer, whatever the answer is.
            return false;
        });
        // The question itself was the message, so this only ends the command.
        throw new CommandUserError(null);
    }

    /**
     * Waits the given time for the sender's answer through {@code /k session <answer>}; the handler gets the
     * answer and returns whether to wait for another one.
     */
    public void requireYesNo(Duration duration, Function<String, Boolean> handler) {
        CommandSession.addSession(sender, Namespace.kingdoms("COMMAND_CONFIRMATION"), duration, messageContext, handler);
    }

    private String[] fullLine() {
        // The words of the display name come before the arguments, so the line parses back into
        // this same command.
        String[] path = command == null ? new String[0] : command.getDisplayName().split(" ");
        String[] line = Arrays.copyOf(path, path.length + args.length);
        System.arraycopy(args, 0, line, path.length, args.length);
        return line;
    }

    // ---------------------------------------------------------------- Arguments

    public String arg(int index) {
        return args[index];
    }

    public boolean argEquals(int index, String str) {
        return index < args.length && args[index].equalsIgnoreCase(str);
    }

    public String joinArgs() {
        return String.join(" ", args);
    }

    /**
     * The arguments from the given index on, joined with the separator.
     */
    public String joinArgs(String separator, int from) {
        // Math.min keeps a start past the end from throwing; it gives an empty string.
        return String.join(separator, Arrays.copyOfRange(args, Math.min(from, args.length), args.length));
    }

    public boolean isNumber(int index) {
        return parseNumber(args[index]) != null;
    }

    /**
     * The argument as a number, or null after telling the sender it is not one.
     */
    public @Nullable Double getDouble(int index) {
        Double number = parseNumber(args[index]);
        if (number == null) sendError(KingdomsLang.INVALID_NUMBER, "arg", args[index]);
        return number;
    }

    private static Double parseNumber(String str) {
        try {
            // Commas are dropped as thousands separators, so 1,000 reads as 1000. Other forms that
            // Double.parseDouble accepts, such as 1e3, also pass.
            double number = Double.parseDouble(str.replace(",", ""));
            // NaN and Infinity parse, but they are refused here.
            return Double.isFinite(number) ? number : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * The argument as true ({@code true, yes, on, enable}) or false ({@code false, no, off, disable}), or null
     * after telling the sender it is neither.
     */
    public @Nullable Boolean parseBool(int index) {
        // Locale.ENGLISH keeps the lower-casing the same whatever the server's locale is.
        switch (args[index].toLowerCase(Locale.ENGLISH)) {
            // The words enabled and disabled are also accepted.
            case "true": case "yes": case "on": case "enable": case "enabled":
                return true;
            case "false": case "no": case "off": case "disable": case "disabled":
                return false;
            default:
                sendError(KingdomsLang.COMMANDS_INVALID_BOOLEAN, "arg", args[index]);
                return null;
        }
    }

    /**
     * The kingdom named by the argument, or null after telling the sender none has that name.
     */
    public @Nullable Kingdom getKingdom(int index) {
        Kingdom kingdom = Kingdom.getKingdom(args[index]);
        if (kingdom == null) sendError(KingdomsLang.NOT_FOUND_KINGDOM, "kingdom", args[index]);
        return kingdom;
    }

    public Nation getNation(int index) {
        Nation nation = Nation.getNation(args[index]);
        if (nation == null) sendError(KingdomsLang.NOT_FOUND_NATION, "nation", args[index]);
        return nation;
    }

    /**
     * The online player named by the argument, or null after telling the sender no such player is online.
     */
    public @Nullable Player getPlayer(int index) {
        // Bukkit.getPlayer also accepts the start of a name, unlike the exact lookup in
        // getOfflinePlayer.
        Player player = Bukkit.getPlayer(args[index]);
        if (player == null) sendError(KingdomsLang.NOT_FOUND_PLAYER, "name", args[index]);
        return player;
    }

    /**
     * The player, online or not, who has played on this server under the name in the argument, or null after
     * telling the sender there is none.
     */
    public @Nullable OfflinePlayer getOfflinePlayer(int index) {
        String name = args[index];
        // The online lookup comes first and skips the scan over every player who has played here.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
            // Case is ignored. A player with no stored name never matches.
            if (name.equalsIgnoreCase(player.getName())) return player;
        }
        sendError(KingdomsLang.NOT_FOUND_PLAYER, "name", name);
        return null;
    }

    /**
     * The first argument as a kingdom (or a nation, with nation): the group of that name, else the group of
     * the player of that name. Null after telling the sender there is none.
     */
    public @Nullable Object generalSelector(boolean nation) {
        String name = args[0];
        // A group with this name wins over a player with the same name.
        Object group = nation ? Nation.getNation(name) : Kingdom.getKingdom(name);
        if (group != null) return group;

        Player online = Bukkit.getPlayerExact(name);
        OfflinePlayer player = online;
        if (player == null) {
            for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
                if (name.equalsIgnoreCase(offline.getName())) player = offline;
            }
        }
        if (player != null) {
            Kingdom kingdom = KingdomPlayer.getKingdomPlayer(player).getKingdom();
            // For a nation, a kingdom that has none gives null, and the method falls through to
            // the error.
            group = kingdom == null ? null : nation ? kingdom.getNation() : kingdom;
            if (group != null) return group;
        }
        // Both placeholders get the name, so whichever of the two messages is sent can fill its
        // own.
        sendError(nation ? KingdomsLang.NOT_FOUND_NATION : KingdomsLang.NOT_FOUND_KINGDOM, "kingdom", name, "nation", name);
        return null;
    }
}
