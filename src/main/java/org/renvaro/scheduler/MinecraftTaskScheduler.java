package org.renvaro.scheduler;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.server.location.BlockLocation3;

/**
 * Schedulers for work that touches a place or an entity of the world. On this server every place
 * belongs to the main thread, so SYNC and ANY work runs there and ASYNC work runs off it, whatever
 * the place.
 */
public final class MinecraftTaskScheduler {
    private final PluginTaskScheduler schedulers;
    private final TaskThreadType type;

    public MinecraftTaskScheduler(PluginTaskScheduler schedulers, TaskThreadType type) {
        this.schedulers = schedulers;
        this.type = type;
    }

    /**
     * ANY goes to the sync scheduler just like SYNC, so here ANY work never runs on the caller's
     * thread, unlike in PluginTaskScheduler.run.
     */
    private TaskScheduler scheduler() {
        return type == TaskThreadType.ASYNC ? schedulers.async() : schedulers.sync();
    }

    /**
     * The entity, block or place is not used; every overload gives the same scheduler.
     */
    public TaskScheduler of(Entity entity) {
        return scheduler();
    }

    public TaskScheduler of(Block block) {
        return scheduler();
    }

    public TaskScheduler of(Location location) {
        return scheduler();
    }

    public TaskScheduler of(BlockLocation3 location) {
        return scheduler();
    }

    public TaskScheduler of(SimpleLocation location) {
        return scheduler();
    }
}
