/*
 * Models a region made of a single block: every Region query answers from the one stored point, so
 * minimum and maximum coincide and the block and chunk sets each hold one element.
 */
package org.renvaro.constants.land.building.singleblocked

import org.renvaro.constants.land.building.Region
import org.renvaro.server.location.BlockVector2
import org.renvaro.server.location.BlockVector3
import org.renvaro.server.location.Vector3

class SingleBlockedRegion(
    private val point: BlockVector3,
) : Region {

    override fun getBlocks(): Set<BlockVector3> = setOf(point)
    override fun getCenter(): Vector3 = Vector3.of(point)
    override fun getMinimumPoint(): BlockVector3 = point
    override fun getMaximumPoint(): BlockVector3 = point
    override fun getChunks(): Set<BlockVector2> = setOf(point.chunkLocation)

}
