/*
 * Teleports an entity and reports the outcome through a future. When Folia is available it hands
 * off to the Folia helper. Otherwise it schedules the teleport as a sync task, and the future
 * completes with teleport's boolean result.
 */
package org.renvaro.utils;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.renvaro.main.Kingdoms;
import org.renvaro.platform.folia.FoliaUtil;
import org.renvaro.scheduler.TaskThreadType;
import org.renvaro.server.platform.Platform;

public class TeleportUtil {
    /**
     * On Folia the destination's location is read at call time. Elsewhere, the target is only
     * resolved when the scheduled task runs.
     */
    public static CompletableFuture<Boolean> teleport(Entity entity, Entity destination) {
        if (Platform.FOLIA.isAvailable()) {
            return FoliaUtil.teleport(entity, destination.getLocation());
        }

        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Kingdoms.taskScheduler().run(TaskThreadType.SYNC, () -> {
            try {
                result.complete(entity.teleport(destination));
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });

        return result;
    }

    public static CompletableFuture<Boolean> teleport(Entity entity, Location location) {
        if (Platform.FOLIA.isAvailable()) {
            return FoliaUtil.teleport(entity, location);
        }

        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Kingdoms.taskScheduler().run(TaskThreadType.SYNC, () -> {
            try {
                result.complete(entity.teleport(location));
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });

        return result;
    }
}
