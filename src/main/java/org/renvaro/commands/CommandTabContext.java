/*
 * Holds what one tab-completion request knows (plugin, command, sender and the arguments after the
 * command's own words) and turns lists of online players, loaded kingdoms and nations, kingdom
 * members or chat channels into suggestions. Each list helper gathers candidate names first and
 * then passes them through suggest, which keeps those starting with the argument at a given index,
 * ignoring case. Commands receive it from TabCompleteManager in their tabComplete. The player-only
 * helpers cast the sender, so they need isPlayer to be true first.
 */
package org.renvaro.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.KingdomsChatChannel;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.locale.Language;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;

/**
 * The arguments typed so far after a command's name, while the sender asks for suggestions. The last
 * argument is the one being typed; suggestions are the values that start with it.
 */
public class CommandTabContext {
    protected final Kingdoms plugin;
    protected final KingdomsCommand command;
    protected final CommandSender sender;
    /**
     * Public and the same array passed to the constructor, so a command that changes it changes
     * what later calls here read.
     */
    public final String[] args;

    public CommandTabContext(Kingdoms plugin, KingdomsCommand command, CommandSender sender, String[] args) {
        this.plugin = plugin;
        this.command = command;
        this.sender = sender;
        this.args = args;
    }

    public Kingdoms getPlugin() {
        return plugin;
    }

    public KingdomsCommand getCommand() {
        return command;
    }

    public CommandSender getMessageReceiver() {
        return sender;
    }

    public Language getLanguage() {
        // Looked up again from the sender on each call rather than stored.
        return LanguageManager.localeOf(sender);
    }

    public boolean isPlayer() {
        return sender instanceof Player;
    }

    public KingdomPlayer getKingdomPlayer() {
        // A console sender makes this cast throw ClassCastException, which is why getKingdom
        // checks isPlayer before calling it.
        return KingdomPlayer.getKingdomPlayer((Player) sender);
    }

    /**
     * The sender's kingdom, or null.
     */
    public @Nullable Kingdom getKingdom() {
        return isPlayer() ? getKingdomPlayer().getKingdom() : null;
    }

    /**
     * Whether the argument at the index is the one being typed.
     */
    public boolean isAtArg(int index) {
        // With args {"invite", "Al"}, the length is 2, so only isAtArg(1) is true; with no
        // arguments at all, no index from 0 up matches.
        return args.length - 1 == index;
    }

    public boolean hasPermission(KingdomsDefaultPluginPermission permission) {
        return permission.hasPermission(sender);
    }

    public boolean hasPermission(KingdomsDefaultPluginPermission permission, boolean operatorsBypass) {
        return permission.hasPermission(sender, operatorsBypass);
    }

    public @NotNull List<String> emptyTab() {
        return Collections.emptyList();
    }

    /**
     * Hints shown as they are, whatever is typed (e.g. {@code <name>}).
     */
    public @NotNull List<String> tabComplete(String... hints) {
        // A new list, so callers may add to or remove from it.
        List<String> list = new ArrayList<>(hints.length);
        Collections.addAll(list, hints);
        return list;
    }

    public @NotNull List<String> tabComplete(List<String> hints) {
        return new ArrayList<>(hints);
    }

    /**
     * The message, in the sender's language, as the one hint.
     */
    public @NotNull List<String> tabComplete(Messenger hint) {
        // The placeholders are filled for this sender in its language before the text becomes the
        // only entry.
        return tabComplete(hint.parse(new MessagePlaceholderProvider().withContext(sender).setLanguage(getLanguage())));
    }

    /**
     * The values that start with the argument at the index, ignoring case.
     */
    public @NotNull List<String> suggest(int index, Collection<String> values) {
        // An index past the last argument matches against "", so every value is kept. With args
        // {"ki"} and values {"Kingdom", "knight", "Alpha"}, index 0 keeps "Kingdom" and "knight",
        // in their given order and case, unsorted.
        String typed = index < args.length ? args[index].toLowerCase(Locale.ENGLISH) : "";
        List<String> list = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ENGLISH).startsWith(typed)) list.add(value);
        }
        return list;
    }

    public @NotNull List<String> getPlayers(int index) {
        return getPlayers(index, player -> true);
    }

    public @NotNull List<String> getPlayers(int index, Predicate<Player> filter) {
        List<String> names = new ArrayList<>();
        // The filter runs before the prefix match, so a rejected player never appears even if its
        // name matches.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (filter.test(player)) names.add(player.getName());
        }
        return suggest(index, names);
    }

    public @NotNull List<String> getKingdoms(int index) {
        return getKingdoms(index, name -> true);
    }

    public @NotNull List<String> getKingdoms(int index, Predicate<String> filter) {
        List<String> names = new ArrayList<>();
        // Only kingdoms the manager has loaded are offered.
        for (Kingdom kingdom : KingdomsDataCenter.get().getKingdomManager().getLoadedData()) {
            if (filter.test(kingdom.getName())) names.add(kingdom.getName());
        }
        return suggest(index, names);
    }

    public @NotNull List<String> getNations(int index) {
        List<String> names = new ArrayList<>();
        for (Nation nation : KingdomsDataCenter.get().getNationManager().getLoadedData()) names.add(nation.getName());
        return suggest(index, names);
    }

    /**
     * The names of the kingdom's members.
     */
    public @NotNull List<String> getKingdomPlayers(Kingdom kingdom, int index) {
        List<String> names = new ArrayList<>();
        for (KingdomPlayer member : kingdom.getKingdomPlayers()) {
            String name = member.getName();
            // Members with no known name are skipped instead of adding null.
            if (name != null) names.add(name);
        }
        return suggest(index, names);
    }

    public @NotNull List<String> getChannels(int index, Predicate<KingdomsChatChannel> filter) {
        List<String> names = new ArrayList<>();
        for (KingdomsChatChannel channel : KingdomsChatChannel.values()) {
            // Offered as lowercase enum names, lowered with the English locale like the typed
            // text.
            if (filter.test(channel)) names.add(channel.name().toLowerCase(Locale.ENGLISH));
        }
        return suggest(index, names);
    }

    /**
     * The names that {@link CommandContext#generalSelector(boolean)} accepts at the first argument: kingdoms
     * (or nations) whose name passes the filter and, with players, online players.
     */
    public @NotNull List<String> tabCompleteGeneralSelector(boolean nation, boolean players, Predicate<String> filter) {
        // Selectors are only completed at the first argument.
        if (!isAtArg(0)) return emptyTab();
        // Copied into a new list because removeIf and addAll change it; the filter then applies to
        // nation names too when nation is true.
        List<String> names = new ArrayList<>(nation ? getNations(0) : getKingdoms(0));
        names.removeIf(filter.negate());
        // Player names are added after the filter, so it never removes them, and a name equal to a
        // kingdom's is not merged.
        if (players) names.addAll(getPlayers(0));
        return names;
    }
}
