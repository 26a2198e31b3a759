/*
 * Runs a component's update on a repeating scheduled task. Start lets the parent start the
 * component, then schedules the task on the sync or async scheduler. Both the first run and the
 * period equal the interval, so with a five-second interval the first update comes five seconds
 * after start. Stop lets the parent stop the component, then cancels the task and drops it.
 */
package org.renvaro.utils.display.components

import java.time.Duration
import org.renvaro.main.Kingdoms
import org.renvaro.scheduler.ScheduledTask
import org.renvaro.scheduler.TaskThreadType
import org.renvaro.utils.display.visualizer.Visualizer

/**
 * A component started on the [startType] thread that calls [update] on the [updateType] thread every [interval]
 * while it is started.
 */
abstract class SimpleUpdatingVisualComponent(
    startType: TaskThreadType,
    private val updateType: TaskThreadType,
    visualizer: Visualizer,
    private val interval: Duration,
) : AbstractVisualComponent(startType, visualizer), UpdatingVisualComponent {
    private var updateTask: ScheduledTask? = null

    override fun start() {
        super.start()
        setupScheduler()
    }

    override fun setupScheduler() {
        // Any update type other than ASYNC, ANY included, uses the sync scheduler.
        val scheduler = if (updateType == TaskThreadType.ASYNC) Kingdoms.taskScheduler().async() else Kingdoms.taskScheduler().sync()
        // The state check skips an update that runs after stop has changed the state but before
        // the cancel takes effect.
        updateTask = scheduler.repeating(interval, interval, Runnable { if (state == VisualComponent.State.STARTED) update() })
    }

    override fun stop() {
        super.stop()
        updateTask?.cancel()
        updateTask = null
    }
}
