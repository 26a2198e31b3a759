/*
 * Shows one shared scoreboard, built from a messenger and one line for each listed messenger, to
 * the visualizer's visitors. Players get it when the component starts or when they join while it
 * is started. They lose it when they leave, and everyone loses it on stop. Each update re-renders
 * it with the current message context.
 */
package org.renvaro.utils.display.components

import java.time.Duration
import org.bukkit.entity.Player
import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.messenger.Messenger
import org.renvaro.scheduler.TaskThreadType
import org.renvaro.utils.display.scoreboard.XScoreboard
import org.renvaro.utils.display.visualizer.Visualizer

class ScoreboardVisualComponent(
    namespace: Namespace,
    messenger: Messenger,
    list: List<Messenger>,
    visualizer: Visualizer,
    duration: Duration,
) : SimpleUpdatingVisualComponent(TaskThreadType.SYNC, TaskThreadType.ASYNC, visualizer, duration) {
    /**
     * Built with the message context taken at construction; lines are added in list order.
     */
    private val scoreboard = XScoreboard(namespace, messenger, visualizer.messageContext)
    init {
        for (messenger in list) scoreboard.addLine(messenger)
    }

    override fun start() {
        super.start()
        // Only visitors online at start get it here; later arrivals come through onPlayerAdd.
        for (player in visualizer.visibilityStrategy.onlineVisitors) {
            setScoreboardFor(player)
        }
    }

    fun setScoreboardFor(player: Player) {
        scoreboard.addPlayer(player)
    }

    fun removeScoreboardFrom(player: Player) {
        scoreboard.removePlayer(player)
    }

    override fun onPlayerAdd(player: Player) {
        super.onPlayerAdd(player)
        if (state == VisualComponent.State.STARTED) {
            setScoreboardFor(player)
        }
    }

    override fun onPlayerRemove(player: Player) {
        super.onPlayerRemove(player)
        if (state == VisualComponent.State.STARTED) {
            removeScoreboardFrom(player)
        }
    }

    override fun update() {
        scoreboard.update(visualizer.messageContext)
    }

    override fun stop() {
        super.stop()
        // Clears the scoreboard from all players after the parent stop.
        scoreboard.removeAll()
    }
}
