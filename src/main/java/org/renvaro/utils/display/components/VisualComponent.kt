package org.renvaro.utils.display.components

import org.bukkit.entity.Player
import org.renvaro.scheduler.TaskThreadType

/**
 * One part of a visualizer (a hologram, a sound, particles, a scoreboard...). The visualizer starts and stops it
 * on the thread of [taskThreadType] and tells it of the players that start or stop seeing it.
 */
interface VisualComponent {
    /**
     * The visualizer calls start and stop on this thread. Updates may run on another one.
     */
    val taskThreadType: TaskThreadType
    val state: State

    fun start()
    fun stop()
    fun onPlayerAdd(player: Player)
    fun onPlayerRemove(player: Player)

    enum class State { CREATED, STARTED, STOPPED }
}
