package org.renvaro.utils.display.visualizer.visibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Players in the world of the center see the visualizer while they are within the horizontal distance of the
 * center (a square when {@code square}, a circle otherwise) and within the vertical distance above or below it.
 */
public final class DistancedVisibilityStrategy implements VisibilityStrategy {
    private final boolean square;
    private final Location center;
    private final int horizontalDistance, verticalDistance;

    public DistancedVisibilityStrategy(boolean square, Location center, int horizontalDistance, int verticalDistance) {
        this.square = square;
        this.center = Objects.requireNonNull(center);
        this.horizontalDistance = horizontalDistance;
        this.verticalDistance = verticalDistance;
    }

    @Override
    public boolean canSee(Player player) {
        Location location = player.getLocation();
        // A different world is ruled out before any distance math, which would compare coordinates
        // of two worlds.
        if (!Objects.equals(location.getWorld(), center.getWorld())) return false;
        // The bound is inclusive: a player exactly verticalDistance above the center still sees
        // it.
        if (Math.abs(location.getY() - center.getY()) > verticalDistance) return false;

        double dx = Math.abs(location.getX() - center.getX()), dz = Math.abs(location.getZ() - center.getZ());
        if (square) return dx <= horizontalDistance && dz <= horizontalDistance;
        // Compares squared distances. The cast keeps the product in double so large distances
        // don't overflow int. With distance 10, dx 6 and dz 8 give 100, which is in. dx 7 and dz 8
        // give 113, which is out, though the square mode lets it in.
        return dx * dx + dz * dz <= (double) horizontalDistance * horizontalDistance;
    }

    @Override
    public Collection<Player> getOnlineVisitors() {
        List<Player> visitors = new ArrayList<>();
        // Only players in the center's world are tested.
        for (Player player : center.getWorld().getPlayers()) {
            if (canSee(player)) visitors.add(player);
        }
        return visitors;
    }
}
