/*
 * Shows grouped holograms at a fixed origin, spawning one model for each player that only that
 * player can see. Text display models on SYNC tasks are used when the server supports them;
 * otherwise armor stand models run on ANY thread. The duration becomes the update interval in
 * EntityVisualComponent.
 */
package org.renvaro.utils.display.components

import java.time.Duration
import java.util.concurrent.CompletableFuture
import org.bukkit.entity.Player
import org.renvaro.libs.xseries.reflection.XReflection
import org.renvaro.managers.holograms.GroupedHologram
import org.renvaro.scheduler.TaskThreadType
import org.renvaro.server.location.Location
import org.renvaro.utils.display.models.ArmorStandEntityVisualModel
import org.renvaro.utils.display.models.HologramVisualModel
import org.renvaro.utils.display.models.TextDisplayEntityVisualModel
import org.renvaro.utils.display.visualizer.Visualizer
import org.renvaro.utils.versionsupport.VersionSupport

class HologramModelVisualComponent(
    visualizer: Visualizer,
    duration: Duration,
    val origin: Location,
    var groupedHolograms: Collection<GroupedHologram>,
) : EntityVisualComponent<HologramVisualModel>(if (useTextDisplays) TaskThreadType.SYNC else TaskThreadType.ANY, visualizer, duration) {
    override fun createModel(player: Player): CompletableFuture<Collection<HologramVisualModel>> {
        val model: HologramVisualModel = if (useTextDisplays) TextDisplayEntityVisualModel(groupedHolograms) else ArmorStandEntityVisualModel(groupedHolograms)
        model.visibleTo(hashSetOf(player.uniqueId))
        // Once spawning finishes, the single model is wrapped in a one-element list.
        return model.spawn(origin, visualizer.messageContext).thenApply<Collection<HologramVisualModel>> { listOf(model) }
    }

    companion object {
        /**
         * Needs TextDisplay support, plus either Display$Billboard support or a server at 1.21.0
         * or newer.
         */
        private val useTextDisplays = VersionSupport.SUPPORTS_TextDisplay && (VersionSupport.`SUPPORTS_Display$Billboard` || XReflection.supports(1, 21, 0))
    }
}
