package org.renvaro.commands;

import org.bukkit.event.Listener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.commands.annotations.Cmd;
import org.renvaro.commands.annotations.CmdParent;
import org.renvaro.commands.annotations.CmdThread;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.locale.Language;
import org.renvaro.locale.SupportedLanguage;
import org.renvaro.main.Kingdoms;
import org.renvaro.server.thread.ThreadType;
import org.renvaro.utils.internal.string.StringMatcher;

/**
 * A {@code /k} subcommand. Creating one registers it, under its name and in every supported language, in
 * {@link KingdomsCommandHandler#COMMANDS} or in its parent's children, unless it is disabled in the config.
 * <p>
 * Its options are read from the {@code commands.<path>} section of config.yml, where the path is the
 * command's name after its parents' names (e.g. {@code commands.nation.spawn}): {@code disabled},
 * {@code cooldown} (a length of time) and {@code disabled-worlds} (patterns of world names).
 */
public abstract class KingdomsCommand {
    /**
     * The node of every command's permission starts with this, followed by the path with dots.
     */
    public static final String PERMISSION_PREFIX = "kingdoms.command.";

    /**
     * Field initializers run before the constructor body, so this is set before register() below
     * uses the plugin.
     */
    protected final Kingdoms plugin = Kingdoms.get();
    protected final String name;
    protected final @Nullable KingdomsParentCommand parent;
    private final Permission permission;

    /**
     * The thread {@link #execute(CommandContext)} runs on; {@link ThreadType#SYNC} is the server's main thread.
     */
    protected ThreadType threadType = ThreadType.SYNC;
    /**
     * What the handler checks of the sender before running the command, or null for nothing.
     */
    protected @Nullable PlayerAssertion playerAssertion;
    /**
     * The number of arguments the handler requires before running the command.
     */
    protected int requiredArgs;

    /**
     * A top-level command.
     *
     * @param everyone whether players hold its permission by default (otherwise only operators).
     */
    public KingdomsCommand(@NotNull String name, boolean everyone) {
        this(name, null, everyone ? PermissionDefault.TRUE : PermissionDefault.OP);
    }

    /**
     * A command under the given parent (top-level when null); players hold its permission as they hold the
     * parent's.
     */
    public KingdomsCommand(@NotNull String name, @Nullable KingdomsParentCommand parent) {
        // A top-level command made through this constructor is open to everyone.
        this(name, parent, parent == null ? PermissionDefault.TRUE : parent.getPermission().getDefault());
    }

    public KingdomsCommand(@NotNull String name, @Nullable KingdomsParentCommand parent, @NotNull PermissionDefault permissionDefault) {
        // getPath(), used just below for the permission node, reads name and parent, so both must
        // be set before it.
        this.name = Objects.requireNonNull(name);
        this.parent = parent;
        this.permission = new Permission(PERMISSION_PREFIX + getPath(), "Use of " + KingdomsCommandHandler.getMainDisplayName() + ' ' + getPath().replace('.', ' '), permissionDefault);
        // This runs before a subclass's field initializers and constructor body, so registering,
        // including as a Listener, can use only what this class has set.
        register();
    }

    /**
     * A command declared with the annotations {@link Cmd} (its name), {@link CmdParent} (its parent, which must
     * exist already) and, optionally, {@link CmdThread}.
     */
    public KingdomsCommand() {
        Cmd cmd = getClass().getAnnotation(Cmd.class);
        // Without @Cmd there is no name and so no path, permission or registration.
        if (cmd == null) throw new IllegalStateException(getClass() + " has no @" + Cmd.class.getSimpleName());
        this.name = cmd.value();

        CmdParent cmdParent = getClass().getAnnotation(CmdParent.class);
        if (cmdParent != null) {
            // The parent is found by its exact class. A parent adds itself only after its own
            // super constructor returns, so a child can be created from the parent's constructor
            // body but not before.
            this.parent = KingdomsCommandHandler.PARENT_INSTANCES.get(cmdParent.value());
            if (this.parent == null) throw new IllegalStateException("Parent " + cmdParent.value() + " of " + getClass() + " is not registered");
        } else this.parent = null;

        CmdThread cmdThread = getClass().getAnnotation(CmdThread.class);
        // Set before register(), unlike a thread type assigned in a subclass's constructor.
        if (cmdThread != null) this.threadType = cmdThread.value();

        // The default follows the same rule as the (name, parent) constructor: open to everyone at
        // top level, otherwise the parent's.
        this.permission = new Permission(PERMISSION_PREFIX + getPath(), "Use of " + KingdomsCommandHandler.getMainDisplayName() + ' ' + getPath().replace('.', ' '),
                parent == null ? PermissionDefault.TRUE : parent.getPermission().getDefault());
        register();
    }

    private void register() {
        // A disabled command is neither put in any map nor registered as a listener. Its
        // Permission object still exists.
        if (isDisabled()) return;
        // Commands that also handle events (e.g. a teleport cancelled by moving) listen from their creation.
        if (this instanceof Listener) Kingdoms.get().registerEvent((Listener) this);
        for (SupportedLanguage language : SupportedLanguage.VALUES) {
            Map<String, KingdomsCommand> map;
            // One map per language, created on first use. The same untranslated name is put in
            // each.
            if (parent == null) map = KingdomsCommandHandler.COMMANDS.computeIfAbsent(language, k -> new HashMap<>());
            else map = parent.children.computeIfAbsent(language, k -> new HashMap<>());
            // The key is lower-cased with that language's locale. A second command with the same
            // name replaces the first.
            map.put(name.toLowerCase(language.getLocale()), this);
        }
    }

    public abstract CommandResult execute(@NotNull CommandContext context);

    /**
     * The suggestions for the argument being typed; none by default.
     */
    public @NotNull List<String> tabComplete(@NotNull CommandTabContext context) {
        return emptyTab();
    }

    public String getName() {
        return name;
    }

    public @Nullable KingdomsParentCommand getParent() {
        return parent;
    }

    /**
     * The names from the top-level command down to this one, joined with dots.
     */
    public String getPath() {
        // For example, spawn under nation gives nation.spawn.
        return parent == null ? name : parent.getPath() + '.' + name;
    }

    /**
     * The command as typed after the main command, e.g. {@code nation spawn}.
     */
    public String getDisplayName() {
        return getPath().replace('.', ' ');
    }

    /**
     * The option {@code commands.<path>.<option>} of config.yml.
     */
    protected KeyedYamlConfigAccessor getOption(String option) {
        // For example, commands.nation.spawn.cooldown gives the keys commands, nation, spawn,
        // cooldown. A dot inside a name would add a level.
        String[] path = ("commands." + getPath() + '.' + option).split("\\.");
        return new KeyedYamlConfigAccessor(KingdomsConfig.MAIN.getConfig(), KingdomsConfig.MAIN.getDefaults(), path);
    }

    public boolean isDisabled() {
        // A disabled parent disables every command below it, whatever their own option says.
        if (parent != null && parent.isDisabled()) return true;
        // The config is read on every call, so a reload takes effect without creating the command
        // again.
        return getOption("disabled").getBoolean();
    }

    public Permission getPermission() {
        return permission;
    }

    public boolean hasPermission(CommandSender sender) {
        return sender.hasPermission(permission.getName());
    }

    /**
     * Removes this command's permission from the server, before the commands are registered again.
     */
    public void unregisterPermissions() {
        plugin.getServer().getPluginManager().removePermission(permission.getName());
    }

    /**
     * The worlds this command can't be used in, or null when it can be used everywhere.
     */
    public @Nullable StringMatcher getDisabledWorlds() {
        List<String> worlds = getOption("disabled-worlds").getStringList();
        // Null rather than an empty matcher, so callers can skip the world check altogether.
        return worlds.isEmpty() ? null : StringMatcher.parseAndGroup(worlds);
    }

    public boolean canBypassDisabledWorlds(Player player) {
        // For example, kingdoms.command.nation.spawn.bypass.disabled-worlds.
        return player.hasPermission(permission.getName() + ".bypass.disabled-worlds");
    }

    /**
     * How long, in milliseconds, a player waits after using this command successfully before using a command again.
     */
    public long getCooldown() {
        // Read on every call, like the other options.
        return getOption("cooldown").getTimeMillis();
    }

    public boolean canBypassCooldown(Player player) {
        return player.hasPermission(permission.getName() + ".bypass.cooldown");
    }

    public @NotNull List<String> tabComplete(String... suggestions) {
        // Fixed-size and backed by the arguments array, so adding to it throws.
        return java.util.Arrays.asList(suggestions);
    }

    public @NotNull List<String> emptyTab() {
        // Immutable; callers must not add to it.
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + getPath() + '}';
    }

    /**
     * What the handler checks of the sender before running a command: that it is a player, and optionally that
     * the player is in a kingdom or in a nation.
     */
    public static final class PlayerAssertion {
        public static final PlayerAssertion PLAYER = new PlayerAssertion(false, false);
        public static final PlayerAssertion KINGDOM = new PlayerAssertion(true, false);
        /**
         * Each constant requires everything the one before it does: NATION also requires a
         * kingdom.
         */
        public static final PlayerAssertion NATION = new PlayerAssertion(true, true);

        private final boolean kingdom, nation;

        private PlayerAssertion(boolean kingdom, boolean nation) {
            this.kingdom = kingdom;
            this.nation = nation;
        }

        public boolean hasKingdom() {
            return kingdom;
        }

        public boolean hasNation() {
            return nation;
        }
    }
}
