package org.renvaro.utils.display.components

import java.time.Duration
import java.util.function.Consumer
import org.renvaro.libs.xseries.particles.ParticleDisplay
import org.renvaro.scheduler.TaskThreadType
import org.renvaro.utils.display.visualizer.Visualizer

/**
 * Hands the particle display to [ticker] every [interval], to draw the next step of its particles for the
 * players that see the visualizer.
 */
class ParticleVisualComponent(
    visualizer: Visualizer,
    interval: Duration,
    private val display: ParticleDisplay,
    private val ticker: Consumer<ParticleDisplay>,
) : SimpleUpdatingVisualComponent(TaskThreadType.ANY, TaskThreadType.ASYNC, visualizer, interval) {
    override fun update() {
        // The viewers are narrowed again before each tick, because players may come or go between
        // updates. This runs on an async thread.
        display.onlyVisibleTo(visualizer.visibilityStrategy.onlineVisitors)
        ticker.accept(display)
    }
}
