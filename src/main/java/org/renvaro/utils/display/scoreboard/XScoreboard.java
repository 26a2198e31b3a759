package org.renvaro.utils.display.scoreboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A sidebar scoreboard with a title and lines of text, shown to the players added to it. Each line is the prefix
 * of a team of its own, so two lines may have the same text and a line changes without flickering.
 */
public final class XScoreboard {
    /**
     * Objective names may have at most 16 characters.
     */
    private static final int MAX_OBJECTIVE_NAME = 16;

    private final Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
    private final Objective objective;
    private final Messenger title;
    private final List<Messenger> lines = new ArrayList<>();
    private final List<UUID> players = new ArrayList<>();
    private MessagePlaceholderProvider context;
    private String alignRight = "";

    public XScoreboard(Namespace namespace, Messenger title, MessagePlaceholderProvider context) {
        this.title = Objects.requireNonNull(title);
        this.context = Objects.requireNonNull(context);
        String name = namespace.getKey().toLowerCase(Locale.ENGLISH);
        // Cut to 16 characters, so a key of 20 characters keeps its first 16.
        if (name.length() > MAX_OBJECTIVE_NAME) name = name.substring(0, MAX_OBJECTIVE_NAME);
        // The title is parsed once here with the first context; update parses it again.
        this.objective = scoreboard.registerNewObjective(name, "dummy", title.parse(context));
        this.objective.setDisplaySlot(DisplaySlot.SIDEBAR);
    }

    /**
     * The text put before every line, such as spaces that push the lines to the right.
     */
    public void setAlignRight(String alignRight) {
        // Null means no prefix. Lines added earlier keep their old prefix until the next update.
        this.alignRight = alignRight == null ? "" : alignRight;
    }

    /**
     * The unique, invisible entry of the line: a color code for each digit of its index.
     */
    private static String entryOf(int index) {
        StringBuilder entry = new StringBuilder();
        for (char digit : Integer.toString(index).toCharArray()) {
            // Each decimal digit picks one of the first ten colors. Index 12 gives values()[1],
            // then values()[2], then RESET, so every index has its own entry.
            entry.append(ChatColor.values()[digit - '0']);
        }
        return entry.append(ChatColor.RESET).toString();
    }

    /**
     * Adds a line under the others.
     */
    public void addLine(Messenger line) {
        int index = lines.size();
        lines.add(Objects.requireNonNull(line));
        String entry = entryOf(index);
        // The team name follows the index; update and clearAll look it up by the same name.
        Team team = scoreboard.registerNewTeam("line" + index);
        team.addEntry(entry);
        team.setPrefix(alignRight + line.parse(context));
        // All scores are set again, because a new line lifts every earlier one. Two lines scored 2
        // and 1 become 3, 2 and 1.
        renumber();
    }

    /**
     * Gives the lines scores from the number of lines down to 1, so the first line is on top.
     */
    private void renumber() {
        for (int i = 0; i < lines.size(); i++) {
            objective.getScore(entryOf(i)).setScore(lines.size() - i);
        }
    }

    /**
     * Removes every line (the title stays).
     */
    public void clearAll() {
        for (int i = 0; i < lines.size(); i++) {
            // The team is unregistered too, so a later addLine can register "line0" again.
            scoreboard.resetScores(entryOf(i));
            scoreboard.getTeam("line" + i).unregister();
        }
        lines.clear();
    }

    /**
     * Parses the title and the lines again with the context.
     */
    public void update(MessagePlaceholderProvider context) {
        this.context = Objects.requireNonNull(context);
        objective.setDisplayName(title.parse(context));
        for (int i = 0; i < lines.size(); i++) {
            scoreboard.getTeam("line" + i).setPrefix(alignRight + lines.get(i).parse(context));
        }
    }

    public void addPlayer(Player player) {
        // A player added twice is listed once.
        if (!players.contains(player.getUniqueId())) players.add(player.getUniqueId());
        player.setScoreboard(scoreboard);
    }

    /**
     * Gives the player back the server's main scoreboard, if they still see this one.
     */
    public void removePlayer(Player player) {
        players.remove(player.getUniqueId());
        // If the player has been given another scoreboard since, it is left alone.
        if (player.getScoreboard() == scoreboard) player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    public void removeAll() {
        for (UUID id : new ArrayList<>(players)) {
            Player player = Bukkit.getPlayer(id);
            // Players who are offline are not reset, but the list is cleared all the same.
            if (player != null) removePlayer(player);
        }
        players.clear();
    }
}
