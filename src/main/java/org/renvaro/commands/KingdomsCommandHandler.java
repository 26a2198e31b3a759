/*
 * Routes the plugin's main chat command to its registered kingdom commands. The constructor
 * registers the main command and a no-op cancel command, then registerCommands builds the
 * per-language command maps and injects their permissions; reload tears these down and rebuilds
 * them. On each call, onCommand passes the raw arguments through parse, which uses getCommand to
 * pick the command and strip the words that named it. It then hands the result to handle, which
 * applies the player checks, fires the pre-command event and runs the command through
 * dispatchCommand and executeCommand, either on the calling thread or on the async scheduler. The
 * command maps and a per-player cooldown are static state shared by all of this.
 */
package org.renvaro.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.renvaro.commands.admin.CommandAdmin;
import org.renvaro.commands.general.admin.CommandAbout;
import org.renvaro.commands.general.admin.CommandReload;
import org.renvaro.commands.general.admin.CommandSession;
import org.renvaro.commands.general.admin.CommandUpdates;
import org.renvaro.commands.general.bank.CommandBank;
import org.renvaro.commands.general.book.CommandBook;
import org.renvaro.commands.general.building.CommandBuilding;
import org.renvaro.commands.general.chat.CommandBroadcast;
import org.renvaro.commands.general.chat.CommandChat;
import org.renvaro.commands.general.chat.CommandMute;
import org.renvaro.commands.general.chat.CommandUnmute;
import org.renvaro.commands.general.claims.claiming.CommandClaim;
import org.renvaro.commands.general.claims.history.CommandRedo;
import org.renvaro.commands.general.claims.history.CommandUndo;
import org.renvaro.commands.general.claims.unclaiming.CommandUnclaim;
import org.renvaro.commands.general.election.CommandElection;
import org.renvaro.commands.general.home.CommandHome;
import org.renvaro.commands.general.home.CommandSetHome;
import org.renvaro.commands.general.home.CommandUnsetHome;
import org.renvaro.commands.general.invasions.CommandChallenge;
import org.renvaro.commands.general.invasions.CommandInvade;
import org.renvaro.commands.general.invasions.CommandPvP;
import org.renvaro.commands.general.invasions.CommandRansack;
import org.renvaro.commands.general.invasions.CommandShield;
import org.renvaro.commands.general.invasions.CommandSurrender;
import org.renvaro.commands.general.invitations.CommandAccept;
import org.renvaro.commands.general.invitations.CommandDecline;
import org.renvaro.commands.general.invitations.CommandInvite;
import org.renvaro.commands.general.invitations.CommandInviteCodes;
import org.renvaro.commands.general.invitations.CommandInvites;
import org.renvaro.commands.general.invitations.CommandJoin;
import org.renvaro.commands.general.invitations.CommandJoinRequests;
import org.renvaro.commands.general.invitations.CommandRequestJoin;
import org.renvaro.commands.general.mails.CommandMail;
import org.renvaro.commands.general.map.CommandMap;
import org.renvaro.commands.general.nexus.CommandNexus;
import org.renvaro.commands.general.others.CommandColor;
import org.renvaro.commands.general.others.CommandCreate;
import org.renvaro.commands.general.others.CommandDisband;
import org.renvaro.commands.general.others.CommandDonate;
import org.renvaro.commands.general.others.CommandExtractor;
import org.renvaro.commands.general.others.CommandFly;
import org.renvaro.commands.general.others.CommandGUI;
import org.renvaro.commands.general.others.CommandHelp;
import org.renvaro.commands.general.others.CommandInventory;
import org.renvaro.commands.general.others.CommandKick;
import org.renvaro.commands.general.others.CommandLanguage;
import org.renvaro.commands.general.others.CommandLeave;
import org.renvaro.commands.general.others.CommandMerge;
import org.renvaro.commands.general.others.CommandSell;
import org.renvaro.commands.general.others.CommandShow;
import org.renvaro.commands.general.others.CommandSneak;
import org.renvaro.commands.general.others.CommandStatistics;
import org.renvaro.commands.general.others.CommandTop;
import org.renvaro.commands.general.others.CommandTradable;
import org.renvaro.commands.general.others.CommandVault;
import org.renvaro.commands.general.ranking.CommandDemote;
import org.renvaro.commands.general.ranking.CommandKing;
import org.renvaro.commands.general.ranking.CommandPromote;
import org.renvaro.commands.general.relation.CommandAlly;
import org.renvaro.commands.general.relation.CommandEnemy;
import org.renvaro.commands.general.relation.CommandRejectRelation;
import org.renvaro.commands.general.relation.CommandRelations;
import org.renvaro.commands.general.relation.CommandRevoke;
import org.renvaro.commands.general.relation.CommandTruce;
import org.renvaro.commands.general.resourcepoints.CommandResourcePoints;
import org.renvaro.commands.general.teleports.CommandTeleport;
import org.renvaro.commands.general.teleports.CommandTpa;
import org.renvaro.commands.general.teleports.CommandTpaAccept;
import org.renvaro.commands.general.teleports.CommandTpaReject;
import org.renvaro.commands.general.text.CommandLore;
import org.renvaro.commands.general.text.CommandRename;
import org.renvaro.commands.general.text.CommandTag;
import org.renvaro.commands.general.visualizer.CommandVisualize;
import org.renvaro.commands.nation.CommandNation;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.command.KingdomsPostCommandEvent;
import org.renvaro.events.command.KingdomsPreCommandEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.Language;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.main.Kingdoms;
import org.renvaro.permissions.BukkitPermission;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.server.core.Server;
import org.renvaro.server.thread.ThreadType;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.internal.ProxyBytecodeManipulator;
import org.renvaro.utils.internal.enumeration.QuickEnumMap;
import org.renvaro.utils.internal.functional.Fn;
import org.renvaro.utils.string.Strings;
import org.renvaro.utils.time.TimeFormatter;

public final class KingdomsCommandHandler implements CommandExecutor {

    /**
     * Per language, maps top-level command names to their commands. resetCommandMaps replaces the
     * whole map, so code should read it through the getters rather than hold on to it across a
     * reload.
     */
    protected static Map<Language, Map<String, KingdomsCommand>> COMMANDS;
    /**
     * Keyed by class identity through IdentityHashMap, so each parent command class maps to one
     * instance; a reload starts it empty again.
     */
    protected static Map<Class<? extends KingdomsParentCommand>, KingdomsParentCommand> PARENT_INSTANCES;
    /**
     * A single timer per player UUID, not per command. resetCommandMaps leaves it alone, so
     * running cooldowns survive a reload.
     */
    private static final Cooldown<UUID> cooldowns = new Cooldown<>();

    /**
     * Kept so parse can send an argument-less call to help; every registerCommands run replaces
     * it.
     */
    private static CommandHelp helpCommand;
    private final Kingdoms plugin;

    static {
        // Runs during class initialization, so the maps exist before the constructor, reload or
        // any getter first touches them.
        resetCommandMaps();
    }

    /**
     * Registers the configured main name and aliases with this handler as executor and a
     * TabCompleteManager for completion, then fills the command maps that the executor reads.
     */
    public KingdomsCommandHandler(Kingdoms plugin) {
        this.plugin = plugin;
        PluginCommand command = ProxyBytecodeManipulator.registerCommand(plugin, KingdomsConfig.COMMAND_NAME.getManager().getString(), KingdomsConfig.COMMAND_ALIASES.getManager().getStringList(), "The main command entry to all kingdom commands.");
        command.setExecutor(this);
        command.setTabCompleter(new TabCompleteManager(plugin));
        registerCommands();

        // "cancel" command that does nothing, used for cancelling chat inputs
        PluginCommand cancelCommand = ProxyBytecodeManipulator.registerCommand(plugin, "cancel", Collections.singletonList("kingdomscancel"), "KingdomsX registered command used for cancelling chat inputs.");
        // Returning true tells Bukkit the command was handled, so no usage message is shown.
        cancelCommand.setExecutor(new CommandExecutor() {
            @Override
            public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
                return true;
            }
        });
    }

    /**
     * Walks only the default-language tree, recursing through parents so each child also drops its
     * permissions and its listener registration.
     */
    private static void unregisterAll(Collection<KingdomsCommand> collection) {
        for (KingdomsCommand command : collection) {
            command.unregisterPermissions();
            // The new command that takes its place listens instead.
            if (command instanceof org.bukkit.event.Listener) org.bukkit.event.HandlerList.unregisterAll((org.bukkit.event.Listener) command);
            if (command instanceof KingdomsParentCommand) unregisterAll(((KingdomsParentCommand) command).getChildren(Language.getDefault()));
        }
    }

    /**
     * Swaps in fresh empty maps rather than clearing the old ones, so anyone still holding a
     * previous map keeps seeing the old commands.
     */
    private static void resetCommandMaps() {
        PARENT_INSTANCES = new IdentityHashMap<>();
        COMMANDS = Fn.cast(new QuickEnumMap<>(SupportedLanguage.VALUES));
    }

    /**
     * The order matters. The old commands must be unregistered while COMMANDS still holds them,
     * because resetCommandMaps drops the only references here, and only then are new ones
     * registered.
     */
    public static void reload() {
        unregisterAll(KingdomsCommandHandler.getCommands(Language.getDefault()).values());
        resetCommandMaps();
        registerCommands();
    }

    /**
     * The instances are created and dropped here; the permission step below reads the commands
     * back only through COMMANDS for the default language.
     */
    public static void registerCommands() {
        helpCommand = new CommandHelp();
        new CommandAbout();
        new CommandUpdates();
        new CommandReload();
        new CommandSession();
        new CommandCreate();
        new CommandRename();
        new CommandTag();
        new CommandLore();
        new CommandDisband();
        new CommandExtractor();
        new CommandGUI();
        new CommandColor();
        new CommandBuilding();
        new CommandTpa();
        new CommandTpaAccept();
        new CommandTpaReject();
        new CommandShow();
        new CommandMap();
        new CommandStatistics();
        new CommandInvade();
        new CommandRansack();
        new CommandChallenge();
        new CommandTeleport();
        new CommandSurrender();
        new CommandLeave();
        new CommandKick();
        new CommandVault();
        new CommandPromote();
        new CommandDemote();
        new CommandKing();
        new CommandChat();
        new CommandMute();
        new CommandUnmute();
        new CommandBroadcast();
        new CommandMail();
        new CommandHome();
        new CommandSetHome();
        new CommandUnsetHome();
        new CommandNexus();
        new CommandDonate();
        new CommandPvP();
        new CommandLanguage();
        new CommandRelations();
        new CommandRevoke();
        new CommandAlly();
        new CommandEnemy();
        new CommandTruce();
        new CommandRejectRelation();
        new CommandResourcePoints();
        new CommandBank();
        new CommandTradable();
        new CommandSell();
        new CommandClaim();
        new CommandUnclaim();
        new CommandRedo();
        new CommandUndo();
        new CommandVisualize();
        new CommandInvite();
        new CommandInvites();
        new CommandInviteCodes();
        new CommandAccept();
        new CommandDecline();
        new CommandJoin();
        new CommandRequestJoin();
        new CommandJoinRequests();
        new CommandFly();
        new CommandSneak();
        new CommandTop();
        new CommandBook();
        new CommandShield();
        new CommandInventory();
        new CommandElection();
        new CommandMerge();
        new CommandNation();

        // CommandAdmin is also handed to its static setter, so it can be reached directly as well.
        CommandAdmin.setInstance(new CommandAdmin());

        // 50 is only the starting capacity. All command permissions and every
        // KingdomsDefaultPluginPermission are collected first, so they are injected in a single
        // call at the end.
        List<org.bukkit.permissions.Permission> bukkitPermissions = new ArrayList<>(50);
        // Register the permissions for the commands.
        addPermissions(getCommands(Language.getDefault()).values(), bukkitPermissions);
        for (KingdomsDefaultPluginPermission permission : KingdomsDefaultPluginPermission.values()) {
            bukkitPermissions.add(permission.getSystematicObject(BukkitPermission.class).getSystematicObject());
        }
        ProxyBytecodeManipulator.injectPermissions(Kingdoms.get(), bukkitPermissions);
    }

    /**
     * Adds the permissions of the commands and, through the parents, of all their subcommands, so that
     * a subcommand's permission holds its default as the top-level ones do.
     */
    private static void addPermissions(Collection<KingdomsCommand> commands, List<org.bukkit.permissions.Permission> permissions) {
        for (KingdomsCommand command : commands) {
            permissions.add(command.getPermission());
            if (command instanceof KingdomsParentCommand) addPermissions(((KingdomsParentCommand) command).getChildren(Language.getDefault()), permissions);
        }
    }

    @NotNull
    public static @Unmodifiable Map<Language, Map<String, KingdomsCommand>> getCommands() {
        // Only the outer map is read-only; the per-language inner maps are handed out as they are.
        return Collections.unmodifiableMap(COMMANDS);
    }

    public static Map<String, KingdomsCommand> getCommands(Language language) {
        Map<String, KingdomsCommand> map = COMMANDS.get(language);
        // Languages without commands fall back to the EN map. If EN is missing too, requireNonNull
        // throws with this message, so the method never returns null.
        if (map == null) map = Objects.requireNonNull(COMMANDS.get(SupportedLanguage.EN), () -> "No commands exist for language: " + language);
        return map;
    }

    /**
     * Walks the words one at a time, descending through parent commands until a leaf, an unknown
     * word or the end of args. It returns the command found and how many leading words named it.
     * Example: if "nation" is a parent with leaf child "create", then "nation create foo" gives
     * (create, 2).
     */
    public static CommandInformation getCommand(Language language, String[] args) {
        KingdomsParentCommand lastParent = null;
        int lastIndex = 0;

        for (String arg : args) {
            // Lowercased with the language's own locale rather than a fixed one, so case folding
            // follows that language's rules.
            arg = arg.toLowerCase(language.getLocale());

            KingdomsCommand currentCommand;
            if (lastParent == null) {
                Map<String, KingdomsCommand> map = getCommands(language);
                if (map == null) throw new IllegalStateException("Main command set is null for language: " + language);
                currentCommand = map.get(arg);
            } else {
                // Children are also looked up per language; a parent with no map for this language
                // matches nothing.
                Map<String, KingdomsCommand> map = lastParent.children.get(language);
                currentCommand = map == null ? null : map.get(arg);
            }

            if (currentCommand == null) {
                // A miss on the first word gives no command and index -1. A miss under a parent
                // returns that parent with the index just past it, so the unmatched word stays
                // among its arguments. Example: "nation xyz" gives (nation, 1), and the parent
                // receives ["xyz"].
                return new CommandInformation(lastParent, lastParent == null ? lastIndex - 1 : lastIndex);
            }

            lastIndex++;

            if (currentCommand instanceof KingdomsParentCommand) {
                lastParent = (KingdomsParentCommand) currentCommand;
                continue;
            }

            // A leaf ends the walk at once, so every later word is its argument even if it matches
            // a command name.
            return new CommandInformation(currentCommand, lastIndex);
        }

        // Reached when every word named a parent, giving that parent with no arguments left, or
        // when args is empty, giving (null, 0).
        return new CommandInformation(lastParent, lastIndex);
    }

    @NotNull
    public static CommandContext parse(CommandSender sender, String[] args) {
        Kingdoms plugin = Kingdoms.get();
        // No arguments means the bare main command, which goes to help.
        if (args.length == 0) return new CommandContext(plugin, helpCommand, sender, args);

        String spaceText = KingdomsConfig.COMMAND_SPACE_TEXT.getString();
        // Each occurrence of the configured space text becomes a real space, which lets one
        // argument contain spaces. This happens before the lookup, so it also applies to command
        // names.
        args = Arrays.stream(args).map(s -> s.replace(spaceText, " ")).toArray(String[]::new);
        Language language = LanguageManager.localeOf(sender);

        CommandInformation commandInformation = getCommand(language, args);
        KingdomsCommand command = commandInformation.command;
        // An unknown first word keeps the full argument list, so handle can echo it in the
        // unknown-command message.
        if (command == null) return new CommandContext(plugin, null, sender, args);

        // Drops the words that named the command, leaving only the command's own arguments.
        args = commandInformation.getCommandArguments(args);
        return new CommandContext(plugin, command, sender, args);
    }

    /**
     * Returns false when a check rejects the command or when a sync command does not succeed. For
     * async commands it returns true as soon as the work is queued, whatever the command's
     * outcome.
     */
    public static boolean handle(@NotNull CommandContext context) {
        CommandSender messageReceiver = context.getMessageReceiver();
        KingdomsCommand command = context.getCommand();
        if (command == null) {
            KingdomsLang.COMMANDS_UNKNOWN_COMMAND.sendError(messageReceiver, "cmd", String.join(" ", context.args));
            return false;
        }

        // Player-only checks: permission, disabled worlds and cooldown.
        if (messageReceiver instanceof Player) {
            Player player = (Player) messageReceiver;
            if (!context.hasPermission()) {
                KingdomsLang.COMMANDS_INSUFFICIENT_PERMISSION.sendError(messageReceiver);
                return false;
            }

            // A null disabled-world set skips this check. Otherwise the player's current world
            // name is matched, and a player allowed to bypass disabled worlds passes anyway.
            if (command.getDisabledWorlds() != null && command.getDisabledWorlds().matches(player.getWorld().getName()) && !command.canBypassDisabledWorlds(player)) {
                KingdomsLang.COMMANDS_DISABLED_WORLD.sendError(messageReceiver, "cmd", command.getDisplayName(), "world", player.getWorld().getName());
                return false;
            }

            if (command.getCooldown() > 0) {
                // The time left comes from the player's shared timer, so a cooldown started by a
                // different command also blocks this one. Commands with a cooldown of zero or less
                // never look at it.
                long left = cooldowns.getTimeLeft(player.getUniqueId());
                if (left > 0 && !command.canBypassCooldown(player)) {
                    KingdomsLang.COMMANDS_COOLDOWN.sendError(messageReceiver, "cmd", command.getDisplayName(), "cooldown", TimeFormatter.of(left));
                    return false;
                }
            }
        }

        // Call command pre-event.
        KingdomsPreCommandEvent event = new KingdomsPreCommandEvent(context);
        Server.get().getEventHandler().callEvent(event);
        // A cancelled pre-event stops the command before it runs, so no cooldown starts and no
        // post-event fires.
        if (event.isCancelled()) return false;

        if (command.threadType == ThreadType.SYNC) {
            CommandResult result = dispatchCommand(context, messageReceiver, true);
            // Only SUCCESS maps to true; FAILED and ERROR both give false.
            if (result == CommandResult.SUCCESS) return true;
            return false;
        }

        // Non-sync commands run on the async scheduler.
        Kingdoms.taskScheduler().async().execute(() -> dispatchCommand(context, messageReceiver, false));
        // True here only means the command was queued; dispatchCommand reports its errors from the
        // async thread.
        return true;
    }

    /**
     * Runs a resolved command, records its cooldown, reports unexpected errors and fires the
     * post-event. With sync false it returns SUCCESS straight away, before the post-event has run,
     * and the async caller discards that value.
     */
    private static CommandResult dispatchCommand(@NotNull CommandContext context, CommandSender sender, boolean sync) {
        KingdomsCommand command = context.getCommand();

        // Run the command.
        CommandResult result = executeCommand(context, command);
        // The cooldown starts only after a successful run, so failed or erroring attempts leave
        // the player free to retry.
        if (result == CommandResult.SUCCESS && sender instanceof Player) cooldowns.add(((Player) sender).getUniqueId(), command.getCooldown());
        // ERROR comes from an unexpected throwable, and the generic message goes only to players.
        // FAILED results have already sent their own message, if any, in executeCommand.
        if (result == CommandResult.ERROR && context.isPlayer()) context.sendError(KingdomsLang.COMMANDS_ERROR);

        // Call the post-command event, on the sync scheduler if the command ran asynchronously.
        if (sync) return callPostCommandEvent(context, result, command);
        Kingdoms.taskScheduler().sync().execute(() -> callPostCommandEvent(context, result, command));
        return CommandResult.SUCCESS;
    }

    /**
     * Catches any throwable raised by post-event listeners. Such a throwable turns the reported
     * result into FAILED and sends the generic error message, so it does not escape into the
     * scheduler or the Bukkit call.
     */
    private static CommandResult callPostCommandEvent(@NotNull CommandContext context, CommandResult result, KingdomsCommand command) {
        try {
            KingdomsPostCommandEvent event = new KingdomsPostCommandEvent(context);
            Server.get().getEventHandler().callEvent(event);
            return result;
        } catch (Throwable ex) {
            context.sendError(KingdomsLang.COMMANDS_ERROR);
            new Exception("Failed to call " + KingdomsPostCommandEvent.class.getSimpleName() + " event on " + command, ex).printStackTrace();
            return CommandResult.FAILED;
        }
    }

    @NotNull
    private static CommandResult executeCommand(@NotNull CommandContext context, KingdomsCommand command) {
        try {
            if (command.playerAssertion != null) {
                context.assertPlayer();
                // The kingdom and nation checks run only when the command declares a player
                // assertion, and only after the sender has been asserted to be a player.
                if (command.playerAssertion.hasKingdom()) context.assertHasKingdom();
                if (command.playerAssertion.hasNation()) context.assertHasNation();
            }
            // Zero means there is no minimum argument count.
            if (command.requiredArgs != 0) context.requireArgs(command.requiredArgs);
            return command.execute(context);
        } catch (CommandUserError userError) {
            // A user error without a message ends the command quietly as FAILED.
            if (userError.getError() == null) return CommandResult.FAILED;
            try {
                // The message is sent only when the context's logging level is at least ERRORS. If
                // sending it throws, the result becomes ERROR, and the user error is attached as
                // suppressed to the printed trace.
                if (context.getLoggingLevel().atLeast(CommandLoggingLevel.ERRORS)) context.sendError(userError.getError());
                return CommandResult.FAILED;
            } catch (Throwable any) {
                any.addSuppressed(userError);
                any.printStackTrace();
                return CommandResult.ERROR;
            }
        } catch (Throwable any) {
            // Any other throwable is printed and reported as ERROR, which dispatchCommand turns
            // into the generic error message for players.
            any.printStackTrace();
            return CommandResult.ERROR;
        }
    }

    @Override
    public final boolean onCommand(@NonNull CommandSender sender, @NonNull Command command, @NonNull String label, @NonNull String[] args) {
        // The label and the Bukkit Command are ignored, since resolution depends only on args, so
        // every registered alias behaves the same.
        return handle(parse(sender, args));
    }

    public static String getMainDisplayName() {
        String name = KingdomsConfig.COMMAND_DISPLAY_NAME.getManager().getString();
        // A null or empty configured display name falls back to "/k".
        if (!Strings.isNullOrEmpty(name)) return name;
        return "/k";
    }

    /**
     * With all true, the six built-in aliases are added as well. Names are lowercased with the
     * English locale after collecting, so entries differing only in case collapse into one.
     */
    public static Set<String> getMainCommandNames(boolean all) {
        List<String> aliases = KingdomsConfig.COMMAND_ALIASES.getManager().getStringList();
        Set<String> commandNames = new HashSet<>(aliases);
        commandNames.add(KingdomsConfig.COMMAND_NAME.getManager().getString());

        if (all) commandNames.addAll(Arrays.asList(builtinAliases));
        return commandNames.stream().map(s -> s.toLowerCase(Locale.ENGLISH)).collect(Collectors.toSet());
    }

    /**
     * The whole text after one optional leading slash must equal a name, since nothing is split on
     * spaces. Example: "/Kingdoms" matches as "kingdoms", but "k claim" does not.
     */
    public static boolean startsWithKingdomsCommand(String command) {
        Set<String> commandNames = getMainCommandNames(true);
        if (command.startsWith("/")) command = command.substring(1);
        return commandNames.contains(command.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Declared after the static block, but it is read only by getMainCommandNames, which cannot
     * run before class initialization has assigned it.
     */
    private static final String[] builtinAliases = new String[]{"k", "kingdom", "kingdoms", "kingdomsx", "xkingdom", "xkingdoms"};

    /**
     * Result of getCommand: the resolved command, or null, and how many leading words named it.
     */
    public static final class CommandInformation {
        public final KingdomsCommand command;
        protected final int cmdIndex;

        public CommandInformation(KingdomsCommand command, int cmdIndex) {
            this.command = command;
            this.cmdIndex = cmdIndex;
        }

        /**
         * Copies args from cmdIndex to the end. Example: three args with cmdIndex 2 give a
         * one-element array holding the last word.
         */
        public final String[] getCommandArguments(String[] args) {
            String[] arrayArg = new String[args.length - cmdIndex];
            System.arraycopy(args, cmdIndex, arrayArg, 0, arrayArg.length);
            return arrayArg;
        }

        /**
         * Non-players always pass. A player lacking the command's permission still passes if their
         * KingdomPlayer is an admin.
         */
        public final boolean hasPermission(CommandSender sender) {
            if (sender instanceof Player) {
                if (!this.command.hasPermission(sender)) {
                    KingdomPlayer user = KingdomPlayer.getKingdomPlayer((Player) sender);
                    return user.isAdmin();
                }
            }
            return true;
        }
    }
}
