package org.renvaro.utils.display.visualizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.scheduler.ScheduledTask;
import org.renvaro.utils.display.components.VisualComponent;
import org.renvaro.utils.display.visualizer.visibility.ControllingVisibilityListener;
import org.renvaro.utils.display.visualizer.visibility.VisibilityFilter;
import org.renvaro.utils.display.visualizer.visibility.VisibilityStrategy;

/**
 * A group of visual components (holograms, particles, sounds, scoreboards...) shown to the players that its
 * visibility strategy lets see it. Once started, it checks every second who sees it and tells each component of
 * the players that came or went.
 */
public abstract class Visualizer {
    /**
     * Both the delay before the first visibility check and the period between checks.
     */
    private static final Duration VISIBILITY_CHECK = Duration.ofSeconds(1);

    private final VisibilityStrategy visibilityStrategy;
    private final MessagePlaceholderProvider messageContext;
    private final List<VisualComponent> components = new ArrayList<>();
    /**
     * Holds UUIDs rather than players, so a viewer who went offline can still be dropped at the
     * next check.
     */
    private final Set<UUID> viewers = new HashSet<>();
    /**
     * Empty until start() runs, which replaces it. stop() leaves it as it was.
     */
    private Collection<Player> startPlayers = List.of();
    private ScheduledTask visibilityTask;

    protected Visualizer(VisibilityStrategy visibilityStrategy, MessagePlaceholderProvider messageContext) {
        this.visibilityStrategy = Objects.requireNonNull(visibilityStrategy);
        this.messageContext = Objects.requireNonNull(messageContext);
    }

    public VisibilityStrategy getVisibilityStrategy() {
        return visibilityStrategy;
    }

    public MessagePlaceholderProvider getMessageContext() {
        return messageContext;
    }

    /**
     * The players that saw the visualizer when it started.
     */
    public Collection<Player> getStartPlayerIds() {
        return startPlayers;
    }

    public void addComponent(VisualComponent component) {
        components.add(Objects.requireNonNull(component));
    }

    /**
     * Whether the player sees the visualizer: the strategy lets them, and (when this visualizer controls it) no
     * filter hides it from them.
     */
    private boolean isVisibleTo(Player player) {
        if (!visibilityStrategy.canSee(player)) return false;
        // Asked on every check for each player the strategy allows, not only when something
        // changes.
        if (this instanceof ControllingVisibilityListener) {
            VisibilityFilter filter = ((ControllingVisibilityListener) this).onPlayerVisibilityChange(player);
            // A null filter leaves the strategy's answer standing.
            return filter == null || filter.isVisible();
        }
        return true;
    }

    private List<Player> currentViewers() {
        List<Player> players = new ArrayList<>();
        for (Player player : visibilityStrategy.getOnlineVisitors()) {
            if (isVisibleTo(player)) players.add(player);
        }
        return players;
    }

    public void start() {
        // A second start without a stop throws. After stop() the visualizer can be started again.
        if (visibilityTask != null) throw new IllegalStateException("Visualizer already started: " + this);
        startPlayers = currentViewers();
        // The start players are recorded before the first check, so the components don't get
        // onPlayerAdd for them on top of start.
        for (Player player : startPlayers) viewers.add(player.getUniqueId());
        for (VisualComponent component : components) {
            Kingdoms.taskScheduler().run(component.getTaskThreadType(), component::start);
        }
        // The first check runs one second after start, then every second, through the scheduler's
        // sync side.
        visibilityTask = Kingdoms.taskScheduler().sync().repeating(VISIBILITY_CHECK, VISIBILITY_CHECK, this::checkVisibility);
    }

    /**
     * Tells the components of the players that started or stopped seeing the visualizer since the last check.
     */
    private void checkVisibility() {
        Set<UUID> now = new HashSet<>();
        for (Player player : currentViewers()) {
            now.add(player.getUniqueId());
            // add returns true only for a player who was not seen at the last check, so each
            // arrival is announced once.
            if (viewers.add(player.getUniqueId())) {
                for (VisualComponent component : components) component.onPlayerAdd(player);
            }
        }

        // Drops the players gone since the last check. One who went offline gets no
        // onPlayerRemove, as there is no Player to hand over.
        viewers.removeIf(id -> {
            if (now.contains(id)) return false;
            Player player = Bukkit.getPlayer(id);
            if (player != null) {
                for (VisualComponent component : components) component.onPlayerRemove(player);
            }
            return true;
        });
    }

    public void stop() {
        // Stopping a visualizer that isn't running does nothing.
        if (visibilityTask == null) return;
        visibilityTask.cancel();
        visibilityTask = null;
        // Cleared so that a restart begins from the players seen at that start.
        viewers.clear();
        for (VisualComponent component : components) {
            Kingdoms.taskScheduler().run(component.getTaskThreadType(), component::stop);
        }
    }
}
