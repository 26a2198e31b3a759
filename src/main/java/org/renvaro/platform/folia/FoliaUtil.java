package org.renvaro.platform.folia;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * What differs on Folia, where each region of the world has a thread of its own.
 */
public final class FoliaUtil {
    private FoliaUtil() {}

    /**
     * Teleports the entity from whatever thread: Folia moves it on the threads that own its old and
     * new places. The future tells whether it was moved.
     */
    public static CompletableFuture<Boolean> teleport(Entity entity, Location location) {
        // Returns before the move; code that needs the entity at its new place must wait on the
        // future.
        return entity.teleportAsync(location);
    }
}
