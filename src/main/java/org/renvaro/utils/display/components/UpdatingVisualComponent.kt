package org.renvaro.utils.display.components

/**
 * A component that refreshes what it shows over time.
 */
interface UpdatingVisualComponent : VisualComponent {
    /**
     * Schedules the calls of [update].
     */
    fun setupScheduler()

    /**
     * Refreshes what is shown once; setupScheduler decides how often.
     */
    fun update()
}
