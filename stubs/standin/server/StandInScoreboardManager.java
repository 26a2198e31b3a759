// Stand-in for the game server's scoreboards: plain in-memory scoreboards, objectives and teams.
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public final class StandInScoreboardManager implements ScoreboardManager {
    private final Scoreboard main = new StandInScoreboard();

    @Override public Scoreboard getMainScoreboard() {return main;}
    @Override public Scoreboard getNewScoreboard() {return new StandInScoreboard();}

    private static final class StandInScoreboard implements Scoreboard {
        private final Map<String, StandInObjective> objectives = new ConcurrentHashMap<>();
        private final Map<String, StandInTeam> teams = new ConcurrentHashMap<>();

        @Override
        public Objective registerNewObjective(String name, String criteria, String displayName) {
            StandInObjective objective = new StandInObjective(displayName);
            if (objectives.putIfAbsent(name, objective) != null) throw new IllegalArgumentException("Objective exists: " + name);
            return objective;
        }

        @Override
        public Team registerNewTeam(String name) {
            StandInTeam team = new StandInTeam(this, name);
            if (teams.putIfAbsent(name, team) != null) throw new IllegalArgumentException("Team exists: " + name);
            return team;
        }

        @Override public Team getTeam(String name) {return teams.get(name);}

        @Override
        public void resetScores(String entry) {
            for (StandInObjective objective : objectives.values()) objective.scores.remove(entry);
        }
    }

    private static final class StandInObjective implements Objective {
        private final Map<String, Integer> scores = new ConcurrentHashMap<>();
        private volatile String displayName;
        private volatile DisplaySlot slot;

        StandInObjective(String displayName) {this.displayName = displayName;}

        @Override public void setDisplaySlot(DisplaySlot slot) {this.slot = slot;}
        @Override public void setDisplayName(String displayName) {this.displayName = displayName;}
        @Override public Score getScore(String entry) {return score -> scores.put(entry, score);}
    }

    private static final class StandInTeam implements Team {
        private final StandInScoreboard scoreboard;
        private final String name;
        private final java.util.Set<String> entries = ConcurrentHashMap.newKeySet();
        private volatile String prefix = "";

        StandInTeam(StandInScoreboard scoreboard, String name) {
            this.scoreboard = scoreboard;
            this.name = name;
        }

        /**
         * The game server lets an entry belong to only one team per scoreboard and moves it out of
         * its old team when it joins a new one, but here it stays in every team it was added to.
         */
        @Override public void addEntry(String entry) {entries.add(entry);}
        @Override public void setPrefix(String prefix) {this.prefix = prefix;}
        /**
         * The team stays usable after this, while on the game server an unregistered team's
         * methods throw IllegalStateException.
         */
        @Override public void unregister() {scoreboard.teams.remove(name);}
    }
}
