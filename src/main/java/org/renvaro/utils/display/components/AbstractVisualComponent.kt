/*
 * Base class for visual components that fix their task thread type and visualizer when built; the
 * player add and remove hooks do nothing unless a subclass overrides them.
 */
package org.renvaro.utils.display.components

import org.bukkit.entity.Player
import org.renvaro.scheduler.TaskThreadType
import org.renvaro.utils.display.visualizer.Visualizer

abstract class AbstractVisualComponent(
    override val taskThreadType: TaskThreadType,
    val visualizer: Visualizer,
) : BaseVisualComponent() {
    override fun onPlayerAdd(player: Player) {}
    override fun onPlayerRemove(player: Player) {}
}
