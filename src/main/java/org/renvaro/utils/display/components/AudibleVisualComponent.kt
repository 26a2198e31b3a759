package org.renvaro.utils.display.components

import java.time.Duration
import org.renvaro.libs.xseries.XSound
import org.renvaro.scheduler.TaskThreadType
import org.renvaro.utils.display.visualizer.Visualizer

/**
 * Plays the sound to the players that see the visualizer, every [interval].
 */
class AudibleVisualComponent(
    visualizer: Visualizer,
    interval: Duration,
    private val sound: XSound.SoundPlayer,
) : SimpleUpdatingVisualComponent(TaskThreadType.ANY, TaskThreadType.SYNC, visualizer, interval) {
    /**
     * Runs on the sync thread, since the update type is SYNC. The viewers are read again on every
     * play, so players who join later hear the next one.
     */
    override fun update() {
        sound.forPlayers(visualizer.visibilityStrategy.onlineVisitors).play()
    }
}
