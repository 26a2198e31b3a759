// Stand-in for the game server: a boss bar that remembers its title, progress and players.
package standin.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class StandInBossBar implements BossBar {
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private volatile String title;
    private volatile double progress = 1.0;

    public StandInBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // The color, style and flags are dropped in this stub; a Bukkit boss bar keeps them and
        // returns them from its getters.
        this.title = title;
    }

    @Override public String getTitle() {return title;}
    @Override public void setTitle(String title) {this.title = title;}
    @Override public double getProgress() {return progress;}

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0: " + progress);
        this.progress = progress;
    }

    @Override public void addPlayer(Player player) {if (!players.contains(player)) players.add(player);}
    @Override public void removePlayer(Player player) {players.remove(player);}
    @Override public void removeAll() {players.clear();}
    @Override public List<Player> getPlayers() {return List.copyOf(players);}
}
