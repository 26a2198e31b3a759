/*
 * Spawns a group of entity models for each player a visualizer shows to, and keeps them refreshed
 * with a repeating task. Start, player add, player remove and stop each put their work on one
 * future chain, so spawns and removals run one after another in the order they were queued.
 * Spawned groups are stored by player UUID. The first group spawned sets the scheduler, whose
 * repeating task calls update to refresh every spawned model with the visualizer's placeholders.
 */
package org.renvaro.utils.display.components

import java.time.Duration
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer
import org.bukkit.entity.Player
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.scheduler.ScheduledTask
import org.renvaro.scheduler.TaskScheduler
import org.renvaro.scheduler.TaskThreadType
import org.renvaro.utils.display.models.EntityModelState
import org.renvaro.utils.display.models.EntityVisualModel
import org.renvaro.utils.display.visualizer.Visualizer

abstract class EntityVisualComponent<E : EntityVisualModel>(
    type: TaskThreadType,
    visualizer: Visualizer,
    private val interval: Duration,
) : AbstractVisualComponent(type, visualizer), UpdatingVisualComponent {
    /**
     * Set on first use from the first entity of the first spawned group, then reused for every
     * later group; an empty group, or a model with no entities, makes first() throw.
     */
    var scheduler: TaskScheduler? = null
    /**
     * Created once by addEntities when the interval is positive, and cancelled and cleared in
     * stop.
     */
    var updateTask: ScheduledTask? = null
    /**
     * Spawned groups by player UUID; spawning again for the same player replaces the old group.
     */
    val entities: MutableMap<UUID, Collection<E>> = HashMap()

    /**
     * Tail of the work chain; it starts completed, so the first queued task runs at once.
     */
    private var lastTask: CompletableFuture<Void> = CompletableFuture.completedFuture(null)

    // Chains the task after the previously queued ones, so they run one at a time and in order.
    @Synchronized
    private fun enqueue(consumer: Consumer<CompletableFuture<Void>>) {
        // The consumer gets a fresh future and must complete it, because the next task waits for
        // it; exceptionally prints a failure and turns it into a normal completion, so one failed
        // task does not block later ones.
        lastTask = lastTask
            .thenCompose { CompletableFuture<Void>().also { consumer.accept(it) } }
            .exceptionally { it.printStackTrace(); null }
    }

    /**
     * Builds and spawns the models for one player; the returned future completes with them.
     */
    abstract fun createModel(player: Player): CompletableFuture<Collection<E>>

    override fun start() {
        super.start()

        val players = visualizer.startPlayerIds
        // With no starting players, nothing is queued.
        if (players.isEmpty()) return
        // The queued step finishes only when every player's spawn has finished, and fails if any
        // of them failed.
        enqueue { future ->
            CompletableFuture.allOf(*players.map { spawnFor(it) }.toTypedArray()).whenComplete { _, e -> if (e == null) future.complete(null) else future.completeExceptionally(e) }
        }
    }

    private fun spawnFor(player: Player) = createModel(player).thenAccept { addEntities(player, it) }

    private fun ensureScheduler(collection: Collection<E>): TaskScheduler {
        scheduler ?: Kingdoms.minecraftTaskScheduler(TaskThreadType.SYNC).of(collection.first().entities.first()).also { scheduler = it }
        return scheduler!!
    }

    /**
     * Both repeating arguments are the interval; for a 2-second interval the task is made on the
     * first spawn only, since updateTask is non-null afterwards.
     */
    private fun addEntities(player: Player, collection: Collection<E>) {
        if (!interval.isZero && !interval.isNegative) {
            ensureScheduler(collection)
            if (updateTask == null)
                updateTask = scheduler!!.repeating(interval, interval) { update() }
        }

        // put returns any group already stored for this player; a warning is logged and that
        // group's raw entities are removed on the scheduler.
        entities.put(player.uniqueId, collection)?.let { oldEntities ->
            KLogger.warn(toString() + " | start() | " + visualizer.visibilityStrategy.hashCode() + " | Hologram entities replaced :: ${oldEntities.joinToString { "G2[${it.entities.joinToString { e -> "${e.entityId} - ${e.uniqueId}" }}]" }} -> ${collection.joinToString { "G2[${it.entities.joinToString { e -> "${e.entityId} - ${e.uniqueId}" }}]" }}")
            ensureScheduler(oldEntities).execute { removeEntities(oldEntities) }
        }
    }

    override fun onPlayerAdd(player: Player) {
        super.onPlayerAdd(player)
        // Only a started component spawns for a new player, and that spawn waits behind earlier
        // queued work.
        if (state == VisualComponent.State.STARTED) {
            enqueue { p -> spawnFor(player).whenComplete { _, e -> if (e == null) p.complete(null) else p.completeExceptionally(e) } }
        }
    }

    override fun onPlayerRemove(player: Player) {
        super.onPlayerRemove(player)
        if (state == VisualComponent.State.STARTED) {
            // Lookup and removal run inside the queue, so they see any spawn queued earlier for
            // this player.
            enqueue { p ->
                val models = entities.remove(player.uniqueId)
                if (models != null) {
                    removeModels(models)
                }
                p.complete(null)
            }
        }
    }

    override fun setupScheduler() {}
    override fun update() {
        // Update is skipped when the component is not started, has no entities, or the plugin is
        // disabled.
        if (state != VisualComponent.State.STARTED) return
        if (entities.isEmpty()) return
        if (Kingdoms.get().isDisabled) return
        // If building the message context throws, the error is printed and an empty provider is
        // used, so the refresh still runs.
        val placeholders = try {
            visualizer.messageContext
        } catch (ex: Throwable) {
            IllegalStateException("Error while updating $visualizer->$this", ex).printStackTrace()
            MessagePlaceholderProvider()
        }

        // Copies the groups to an array before looping, so map changes during the pass do not
        // affect it; only SPAWNED models are updated.
        entities.values.toTypedArray().forEach { g ->
            g.forEach {
                if (it.state == EntityModelState.SPAWNED) {
                    it.update(placeholders)
                }
            }
        }
    }

    override fun stop() {
        super.stop()

        // Queued behind any pending spawns, so models those spawns create are removed too.
        enqueue { p ->
            updateTask?.cancel()
            updateTask = null
            entities.values.forEach {
                removeModels(it)
            }
            entities.clear()
            p.complete(null)
        }
    }

    /**
     * removeModels calls each model's own remove; removeEntities removes each model's entities one
     * by one and is used for groups replaced in addEntities.
     */
    companion object {
        private fun removeModels(collection: Collection<EntityVisualModel>) {
            collection.forEach { model ->
                model.remove()
            }
        }

        private fun removeEntities(entityGroup: Collection<EntityVisualModel>) {
            entityGroup.forEach { model ->
                model.entities.forEach { entity ->
                    entity.remove()
                }
            }
        }
    }
}
