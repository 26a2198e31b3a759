package org.renvaro.utils.display.components

/**
 * Keeps the [state] of a component: it is started once, then stopped once.
 */
abstract class BaseVisualComponent : VisualComponent {
    /**
     * Only start and stop change the state, and only forward: CREATED, then STARTED, then STOPPED.
     */
    final override var state: VisualComponent.State = VisualComponent.State.CREATED
        private set

    /**
     * A second start, or a start after stop, throws IllegalStateException.
     */
    override fun start() {
        check(state == VisualComponent.State.CREATED) { "Component $this cannot start in state $state" }
        state = VisualComponent.State.STARTED
    }

    /**
     * Stopping a component that never started throws as well.
     */
    override fun stop() {
        check(state == VisualComponent.State.STARTED) { "Component $this cannot stop in state $state" }
        state = VisualComponent.State.STOPPED
    }
}
