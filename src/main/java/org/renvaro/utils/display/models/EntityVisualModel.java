package org.renvaro.utils.display.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.scheduler.TaskThreadType;
import org.renvaro.server.location.Location;
import org.renvaro.utils.nms.TemporaryEntity;

/**
 * A group of real entities that shows something (text, for example) at a place, to everyone or only to the
 * players it was made {@link #visibleTo(Set) visible to}. It is spawned once, updated while it is spawned, and
 * removed once.
 */
public abstract class EntityVisualModel {
    private final List<Entity> entities = new ArrayList<>();
    /**
     * Volatile because remove may run on another thread than the scheduled spawn task that reads
     * it.
     */
    private volatile EntityModelState state = EntityModelState.CREATED;
    /**
     * Null means everyone sees the entities.
     */
    private Set<UUID> viewers;

    public Collection<Entity> getEntities() {
        return Collections.unmodifiableList(entities);
    }

    public EntityModelState getState() {
        return state;
    }

    /**
     * Shows the entities only to these players (by default everyone sees them). Must be set before spawning.
     */
    public void visibleTo(Set<UUID> players) {
        // Once spawning has begun, the entities' visibility is already decided, so a later set
        // could not apply.
        if (state != EntityModelState.CREATED) throw new IllegalStateException("Model already spawned: " + this);
        this.viewers = players;
    }

    /**
     * Spawns the entities at the origin, on the thread that owns that place.
     *
     * @return completes once the entities are in the world.
     */
    public CompletableFuture<Void> spawn(Location origin, MessagePlaceholderProvider context) {
        if (state != EntityModelState.CREATED) throw new IllegalStateException("Model already spawned: " + this);
        org.bukkit.Location location = BukkitAdapter.adapt(origin);
        CompletableFuture<Void> future = new CompletableFuture<>();
        // Spawning runs on the thread that owns the location, not the caller's.
        Kingdoms.minecraftTaskScheduler(TaskThreadType.SYNC).of(location).execute(() -> {
            try {
                // A remove that came before the task ran wins. Nothing is spawned, and the future
                // still completes normally.
                if (state == EntityModelState.REMOVED) {
                    future.complete(null);
                    return;
                }
                spawnEntities(location, context);
                state = EntityModelState.SPAWNED;
                future.complete(null);
            } catch (Throwable ex) {
                future.completeExceptionally(ex);
            }
        });
        return future;
    }

    /**
     * Spawns the entities of the model; each is handed to {@link #addEntity(Entity)}.
     */
    protected abstract void spawnEntities(org.bukkit.Location origin, MessagePlaceholderProvider context);

    /**
     * Refreshes what the spawned entities show.
     */
    public abstract void update(MessagePlaceholderProvider context);

    /**
     * Whether the entity should be shown only to some players: the entity must then be spawned hidden by default
     * and given to {@link #addEntity(Entity)}, which shows it to them.
     */
    protected final boolean isRestricted() {
        return viewers != null;
    }

    /**
     * Keeps the spawned entity as part of the model, shows it to the model's players, and marks it temporary so
     * it does not outlive the plug-in.
     */
    protected final void addEntity(Entity entity) {
        entities.add(entity);
        TemporaryEntity.addTemporaryEntity(entity);
        if (viewers == null) return;
        for (UUID id : viewers) {
            Player player = Bukkit.getPlayer(id);
            // Viewers who are offline now are skipped.
            if (player != null) player.showEntity(Kingdoms.get(), entity);
        }
    }

    /**
     * Removes the entity from the world (on its thread) and from the model.
     */
    protected final void removeEntity(Entity entity) {
        // The entity leaves the list at once. Its removal from the world follows on the entity's
        // own thread.
        entities.remove(entity);
        Kingdoms.minecraftTaskScheduler(TaskThreadType.SYNC).of(entity).execute(entity::remove);
    }

    /**
     * Removes every entity of the model from the world.
     */
    public void remove() {
        // Set first, so a spawn still waiting on its thread sees REMOVED and spawns nothing.
        state = EntityModelState.REMOVED;
        // Iterates a copy because removeEntity removes from entities.
        for (Entity entity : new ArrayList<>(entities)) removeEntity(entity);
    }
}
