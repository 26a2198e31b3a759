package org.renvaro.utils.display.visualizer.visibility;

import java.util.Collection;

import org.bukkit.entity.Player;

/**
 * Decides which online players are near enough (or otherwise allowed) to see a visualizer.
 */
public interface VisibilityStrategy {
    /**
     * Whether the player may see the visualizer at the moment.
     */
    boolean canSee(Player player);

    /**
     * The online players that {@link #canSee(Player) can see} the visualizer at the moment.
     */
    Collection<Player> getOnlineVisitors();
}
