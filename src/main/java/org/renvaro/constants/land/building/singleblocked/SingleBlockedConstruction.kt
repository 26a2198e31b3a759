/*
 * Builds or demolishes a building of one block. The timer runs in the base construction; when it
 * ends, finish() sets the stored block at the origin, or air when demolishing. Validation compares
 * the world block at the origin against that stored block.
 */
package org.renvaro.constants.land.building.singleblocked

import java.time.Duration

import org.renvaro.constants.land.building.BuildingConstructionState
import org.renvaro.constants.land.building.BuildingConstructionType
import org.renvaro.constants.land.building.Region
import org.renvaro.constants.land.building.base.AbstractBuildingConstruction
import org.renvaro.constants.land.building.info.BuildingConstructionValidation
import org.renvaro.constants.land.building.info.block.BlockInfo
import org.renvaro.platform.bukkit.adapters.BukkitAdapter
import org.renvaro.server.location.BlockLocation3
import org.renvaro.server.location.BlockVector3
import org.renvaro.server.location.Direction

/**
 * A construction of a building of one block: when its time is up, the block is set (or, when
 * demolishing, taken away).
 *
 * @param timePassed how long it already ran (when loaded from data), zero for a new one.
 */
class SingleBlockedConstruction(
    location: BlockLocation3,
    type: BuildingConstructionType,
    state: BuildingConstructionState,
    facing: Direction,
    timePassed: Duration,
    private val block: BlockInfo,
) : AbstractBuildingConstruction(location, type, state, null, facing, timePassed) {
    /**
     * The region is fixed when the object is created and holds only the origin block.
     */
    private val region = SingleBlockedRegion(location.toVector())

    override fun getRegion(): Region = region

    override fun validateBlocks(): Map<BlockVector3, BuildingConstructionValidation> {
        val world = BukkitAdapter.adapt(origin.world)
        val actual = world.getBlockAt(origin.x, origin.y, origin.z)
        // The actual block is described only by its material, with a null skull argument and the
        // construction's facing.
        val actualInfo = BlockInfo.create(org.renvaro.libs.xseries.XMaterial.matchXMaterial(actual.type), null, facing)
        return mapOf(origin.toVector() to BuildingConstructionValidation(actualInfo, block))
    }

    override fun onTimerFinish(): Boolean = true

    override fun finish() {
        // The base finish runs first; only then is the world block changed.
        super.finish()
        val world = BukkitAdapter.adapt(origin.world)
        val target = world.getBlockAt(origin.x, origin.y, origin.z)
        // Demolishing sets air whatever the stored block is. Every other type, PREVIEW included,
        // places the stored block.
        if (type === BuildingConstructionType.DEMOLISHING) target.type = org.bukkit.Material.AIR
        else block.changeBlock(target)
    }
}
