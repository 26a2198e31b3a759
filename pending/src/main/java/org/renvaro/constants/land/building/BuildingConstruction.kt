package org.renvaro.constants.land.building

import java.time.Duration

import org.renvaro.constants.land.building.info.BuildingConstructionValidation
import org.renvaro.constants.land.building.info.BuildingSettings
import org.renvaro.server.location.BlockVector2
import org.renvaro.server.location.BlockVector3

/**
 * A building whose blocks are placed over time.
 */
interface BuildingConstruction {
    fun getType(): BuildingConstructionType
    fun getState(): BuildingConstructionState
    fun getLastState(): BuildingConstructionState
    fun isLoaded(): Boolean

    fun prepare(settings: BuildingSettings)
    fun start()
    fun resume()
    fun pause()
    fun continueLastState()

    /**
     * @return whether all its chunks are loaded now.
     */
    fun onChunkLoad(vector: BlockVector2): Boolean
    fun onChunkUnload(vector: BlockVector2): Boolean

    fun addListener(listener: BuildingConstructionListener)

    fun getTimePassed(): Duration
    fun getDuration(): Duration

    fun getTimeRemaining(): Duration {
        val remaining = getDuration().minus(getTimePassed())
        return if (remaining.isNegative) Duration.ZERO else remaining
    }

    /**
     * What each block of the construction's grid holds now against what it needs.
     */
    fun validateBlocks(): Map<BlockVector3, BuildingConstructionValidation>
}
