/*
 * Drives a timed building construction through a state machine whose transitions all pass through
 * changeState, which checks that the move is allowed and then tells every listener. prepare takes
 * the build duration from the settings and moves the state in one of two ways. If lastState is
 * already set, it goes straight to PREPARED. Otherwise it records a lastState and enters
 * AWAITING_CONTINUATION, and continueLastState later replays finish, pause or resume from that
 * lastState. start and resume run a stopwatch and schedule a synchronous delayed task, and a true
 * result from onTimerFinish finishes the construction. Chunk load and unload events keep a set of
 * missing chunks, which decides between FINISHED and FINISHED_AWAITING_CHUNK_UPDATES.
 */
package org.renvaro.constants.land.building.base

import java.time.Duration
import java.util.HashSet
import java.util.IdentityHashMap

import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.land.building.BuildingConstruction
import org.renvaro.constants.land.building.BuildingConstructionException
import org.renvaro.constants.land.building.BuildingConstructionListener
import org.renvaro.constants.land.building.BuildingConstructionState
import org.renvaro.constants.land.building.BuildingConstructionType
import org.renvaro.constants.land.building.BuildingDemolition
import org.renvaro.constants.land.building.RegionFilter
import org.renvaro.constants.land.building.info.BuildingSettings
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.MustBeInvokedByOverriders
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.managers.fsck.HealthCheckupHandler
import org.renvaro.scheduler.DelayedTask
import org.renvaro.server.location.BlockLocation3
import org.renvaro.server.location.BlockVector2
import org.renvaro.server.location.Direction
import org.renvaro.utils.MathUtils
import org.renvaro.utils.internal.stacktrace.StackTraces
import org.renvaro.utils.time.TimeExtensions
import org.renvaro.utils.time.stopwatch.Stopwatch
import org.renvaro.utils.time.stopwatch.StopwatchState

abstract class AbstractBuildingConstruction(
    location: BlockLocation3,
    @JvmField val type: BuildingConstructionType,
    @JvmField var state: BuildingConstructionState,
    val regionFilter: RegionFilter?,
    facing: Direction,
    duration: Duration
) : AbstractBuilding(location, facing), BuildingConstruction, BuildingDemolition {

    /**
     * Identity map, so listeners are compared by reference. Each value is a Throwable captured
     * when the listener was added, and it becomes the cause if the same listener is added again.
     * Only the keys are used for notification.
     */
    protected val listeners: MutableMap<BuildingConstructionListener, Throwable> = IdentityHashMap()
    /**
     * Counts time spent building: pause pauses it, resume continues it, and finish and
     * prepareForDemolition stop it.
     */
    protected val stopwatch: Stopwatch = Stopwatch.withMillisAccuracy(duration)
    /**
     * Set once the timer has elapsed. After that, startFinishTimer refuses to run again.
     */
    protected var timerFinished = false

    /**
     * Taken from the settings in prepare, not from the constructor duration. Read it through
     * getDuration, which requires preparation.
     */
    private lateinit var durationValue: Duration
    /**
     * Recorded only when debug tracing is on. It is attached to later errors so that a bad
     * transition shows where the previous one happened.
     */
    private var lastStateTrace: Throwable? = null
    /**
     * NONE means not loaded, which makes isLoaded false. This is also the state that gets saved in
     * place of AWAITING_CONTINUATION.
     */
    private var lastState: BuildingConstructionState = BuildingConstructionState.NONE

    /**
     * Chunks currently reported as unloaded. An empty set means every chunk is loaded.
     */
    var missingChunks: MutableSet<BlockVector2> = HashSet()

    init {
        if (state === BuildingConstructionState.CANCELLED) error("Cannot create building construction in this state: $state")
    }

    fun ensurePrepared() {
        // Needs both a prepared state and a lastState other than NONE.
        if (!(state.isPrepared && isLoaded())) error("Not prepared yet")
    }

    fun ensureNotPreview() {
        if (type === BuildingConstructionType.PREVIEW) error("Cannot construct from a preview building")
    }

    /**
     * A rejected transition throws with the previous transition's trace as its cause. The old
     * state is kept before the assignment so that listeners receive the pair (old, new).
     */
    private fun changeState(state: BuildingConstructionState) {
        if (!this.state.canChangeTo(state))
            error("Cannot change state ${this.state} -> $state", lastStateTrace)

        if (KLogger.debugTracing())
            lastStateTrace = Throwable("Last state change was here: ${this.state} -> $state")

        val s = this.state
        this.state = state
        for (listener in listeners.keys) listener.onStateChange(s, state)
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        if (state === BuildingConstructionState.CANCELLED)
            throw IllegalArgumentException("CANCELLED appeared while serializing $this using $this")
        super.serialize(context)
        val dataProvider = context.dataProvider
        // A construction waiting to be continued is saved with the state it will continue from.
        val lastState = if (state === BuildingConstructionState.AWAITING_CONTINUATION) this.lastState else state
        dataProvider.setString("type", type.name)
        dataProvider.setString("state", lastState.name)
        // Saved in milliseconds as read from the stopwatch.
        dataProvider.setLong("timePassed", getTimePassed().toMillis())
    }

    @Synchronized
    @MustBeInvokedByOverriders
    protected fun prepareForDemolition() {
        // The prepared check runs first, so an unprepared construction is reported as such even if
        // it is also CANCELLED.
        if (!state.isPrepared) error("Building not prepared yet to demolish")
        if (state === BuildingConstructionState.CANCELLED) error("Building is already prepared for demolition")

        changeState(BuildingConstructionState.CANCELLED)
        // The timer is cancelled only when one exists, because cancelFinishTimer throws without
        // one. The state is already CANCELLED, so cancelFinishTimer's BUILDING check passes.
        if (stopwatch.state.hasStarted()) {
            stopwatch.stop()
            if (finishTimerTask != null) cancelFinishTimer()
        }
    }

    @Synchronized
    @MustBeInvokedByOverriders
    protected fun prepareAsFinished() {
        // Only logs a warning; a stray origin does not stop the finish.
        if (!region.blocks.contains(origin.toVector()))
            KLogger.warn("The building origin point is not one of the buidling's main blocks: $this")
        ensurePrepared()
        ensureNotPreview()

        if (state !== BuildingConstructionState.FINISHED && state !== BuildingConstructionState.FINISHED_AWAITING_CHUNK_UPDATES)
            error("Building not finished yet")
    }

    @Synchronized
    @MustBeInvokedByOverriders
    override fun prepare(settings: BuildingSettings) {
        this.settings = settings
        // The build duration expression for this type is evaluated with the settings' message
        // context and read as milliseconds. For example, 1500.7 truncates to 1500 ms. The !!
        // throws if the settings have no entry for this type.
        val duration = Duration.ofMillis(MathUtils.eval(settings.buildDuration[type]!!, settings.messageContext).toLong())
        durationValue = TimeExtensions.assertPositive(duration)
        if (isLoaded()) {
            lastState = BuildingConstructionState.PREPARED
            changeState(BuildingConstructionState.PREPARED)
        } else {
            // For example, a construction created as PAUSED gets lastState PAUSED, while one
            // created as NONE gets PREPARED, so continueLastState returns without acting.
            lastState = if (state === BuildingConstructionState.NONE) BuildingConstructionState.PREPARED else state
            if (lastState === BuildingConstructionState.AWAITING_CONTINUATION) {
                HealthCheckupHandler.auto("&cLast state of building from data was &eAWAITING_CONTINUATION &cfor building&8: &e$this")
                // A stored AWAITING_CONTINUATION cannot be continued from, so it is treated as
                // FINISHED.
                lastState = BuildingConstructionState.FINISHED
                if (KLogger.isDebugging()) StackTraces.printStackTrace()
            }
            changeState(BuildingConstructionState.AWAITING_CONTINUATION)
        }
    }

    override fun unload() {

    }

    fun areChunksLoaded() = missingChunks.isEmpty()

    /**
     * Shadows Kotlin's error inside this class, so every error(...) call here throws
     * BuildingConstructionException. The message names this construction, and the last state
     * trace, when recorded, is added as suppressed.
     */
    fun error(o: Any, e: Throwable? = null): Nothing {
        throw BuildingConstructionException(this, "$o: $this", e)
            .also { lastStateTrace?.let { trace -> it.addSuppressed(trace) } }
    }

    /**
     * Shadows Kotlin's require. The message is built only when the check fails.
     */
    fun require(z: Boolean, o: () -> Any) {
        if (!z) error(o())
    }

    @ApiStatus.OverrideOnly
    abstract fun onTimerFinish(): Boolean

    private fun onTimerElapsed() {
        // Set before onTimerFinish, so a restart is rejected even when the subclass returns false
        // and the construction stays unfinished.
        timerFinished = true
        if (onTimerFinish()) {
            finish()
        }
    }

    private fun cancelFinishTimer() {
        ensurePrepared()
        ensureNotPreview()

        // Callers must move the state away from BUILDING before they cancel. pause, finish and
        // prepareForDemolition all change state first.
        if (state === BuildingConstructionState.BUILDING) error("Cannot stop finish timer task in current state")
        val timerTask = finishTimerTask ?: throw IllegalArgumentException("Finish timer task is not running.")
        timerTask.cancel()
        finishTimerTask = null
    }

    protected var finishTimerTask: DelayedTask? = null

    @MustBeInvokedByOverriders
    override fun start() {
        startFinishTimer()
    }

    @MustBeInvokedByOverriders
    override fun resume() {
        startFinishTimer()
    }

    @Synchronized
    private fun startFinishTimer() {
        ensurePrepared()
        ensureNotPreview()

        // The state moves to BUILDING before the stopwatch is touched. Instant constructions never
        // start the stopwatch.
        changeState(BuildingConstructionState.BUILDING)
        if (!isInstant()) {
            // NOT_STARTED is the path taken by start, and PAUSED is the path taken by resume after
            // a pause.
            when (stopwatch.state) {
                StopwatchState.NOT_STARTED -> stopwatch.start()
                StopwatchState.PAUSED -> stopwatch.resume()
                else -> error("Unexpected stopwatch state: $stopwatch")
            }
        }
        if (timerFinished) error("Timer was alreaey ran once and finished ${getTimePassed()}|${getTimeRemaining()}")
        if (state !== BuildingConstructionState.BUILDING) error("Cannot start finish timer task in current state")
        if (finishTimerTask != null) error("Finish timer task already running.")

        // With, for example, a 300 ms duration, onTimerElapsed runs synchronously inside start and
        // may finish the construction before start returns.
        if (isInstant()) {
            onTimerElapsed()
        } else {
            // The delay is the remaining time, not the full duration, so a resumed construction
            // waits only for what is left.
            finishTimerTask = Kingdoms.taskScheduler().sync().delayed(getTimeRemaining()) { onTimerElapsed() }
        }
    }

    /**
     * Only validates and changes no state.
     */
    protected fun prefinishInstantly() {
        ensurePrepared()
        ensureNotPreview()

        if (state === BuildingConstructionState.CANCELLED) error("Cannot finish in this state: CANCELLED_FOR_DEMOLITION")
    }

    @MustBeInvokedByOverriders
    @Synchronized
    open fun finish() {
        ensurePrepared()
        ensureNotPreview()

        // Unloaded chunks give FINISHED_AWAITING_CHUNK_UPDATES instead of FINISHED.
        changeState(
            if (areChunksLoaded()) BuildingConstructionState.FINISHED else BuildingConstructionState.FINISHED_AWAITING_CHUNK_UPDATES
        )
        stopwatch.stop()
        // When finish is called from onTimerElapsed, the task that just fired is still stored
        // here, so it is cleared. The state is already finished, so cancelFinishTimer's BUILDING
        // check passes.
        if (finishTimerTask != null) {
            cancelFinishTimer()
        }
    }

    @MustBeInvokedByOverriders
    @Synchronized
    override fun pause() {
        ensurePrepared()
        ensureNotPreview()

        // PAUSED is set before cancelling because cancelFinishTimer refuses to run while BUILDING.
        changeState(BuildingConstructionState.PAUSED)
        stopwatch.pause()
        // A construction loaded as paused has no finish timer, and cancelFinishTimer would throw
        // without one.
        if (finishTimerTask != null) {
            cancelFinishTimer()
        }
    }

    @MustBeInvokedByOverriders
    @Synchronized
    override fun onChunkLoad(vector: BlockVector2): Boolean {
        ensureNotPreview()
        // Removing a chunk that was not missing changes nothing. The return value is true once no
        // chunks remain missing.
        missingChunks.remove(vector)
        for (listener in listeners.keys) listener.onChunkStateChange(vector, true)
        return areChunksLoaded()
    }

    @MustBeInvokedByOverriders
    override fun onChunkUnload(vector: BlockVector2): Boolean {
        ensureNotPreview()
        // Returns false after any unload, because the set is then non-empty.
        missingChunks.add(vector)
        for (listener in listeners.keys) listener.onChunkStateChange(vector, false)
        return areChunksLoaded()
    }

    final override fun getType(): BuildingConstructionType = type

    final override fun getState(): BuildingConstructionState = state

    final override fun getLastState(): BuildingConstructionState = lastState

    /**
     * lastState becomes non-NONE in prepare or through setLastState.
     */
    final override fun isLoaded(): Boolean = lastState !== BuildingConstructionState.NONE

    /**
     * Setting anything other than NONE before prepare makes prepare go straight to PREPARED
     * instead of AWAITING_CONTINUATION.
     */
    fun setLastState(lastState: BuildingConstructionState) {
        this.lastState = lastState
    }

    override fun continueLastState() {
        if (state !== BuildingConstructionState.AWAITING_CONTINUATION) error("Cannot continue when not AWAITING_CONTINUATION")
        // Each branch moves the state through the usual method. PREPARED returns and leaves the
        // state at AWAITING_CONTINUATION.
        when (lastState) {
            BuildingConstructionState.FINISHED, BuildingConstructionState.FINISHED_AWAITING_CHUNK_UPDATES -> finish()
            BuildingConstructionState.PAUSED -> pause()
            BuildingConstructionState.BUILDING -> resume()
            BuildingConstructionState.PREPARED -> return
            else -> error("Attempted to continue from unexpected lastState $lastState")
        }
    }

    final override fun addListener(listener: BuildingConstructionListener) {
        ensureNotPreview()
        // put returns the previous registration trace, which becomes the cause. By then that entry
        // has already been replaced with the new Throwable.
        listeners.put(listener, Throwable())?.let { e ->
            throw IllegalArgumentException("Listener $listener already added to: $this", e)
        }
    }

    final override fun getTimePassed(): Duration = TimeExtensions.assertPositive(stopwatch.elapsed)
    final override fun getDuration(): Duration {
        ensurePrepared()
        return durationValue
    }

    /**
     * Requires preparation through getDuration. For example, 499 ms counts as instant and 500 ms
     * does not.
     */
    fun isInstant(): Boolean {
        val d = getDuration()
        return d.isZero || d.toMillis() < 500L
    }

    /**
     * Shows ??? for the duration before prepare so that toString never hits getDuration's
     * preparation check.
     */
    override fun toString() =
        "${this.javaClass.simpleName}(origin=$origin, type=$type, lasteState=$lastState, state=$state, facing=$facing, time=${stopwatch.elapsed}/${if (this::durationValue.isInitialized) durationValue else "???"}, timerFinished=$timerFinished, areChunksLoaded=${areChunksLoaded()})"
}
