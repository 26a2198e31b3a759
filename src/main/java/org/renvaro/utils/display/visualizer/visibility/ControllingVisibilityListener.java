package org.renvaro.utils.display.visualizer.visibility;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A visualizer that implements this is asked, each time a player comes within sight, whether that player may see
 * it after all.
 */
public interface ControllingVisibilityListener {
    /**
     * @return a filter that rules on the player's visibility, or null to leave it to the visibility strategy.
     */
    @Nullable VisibilityFilter onPlayerVisibilityChange(@NotNull Player player);
}
