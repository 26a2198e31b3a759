/*
 * Describes a multi-block structure as layered character patterns with per-character material
 * rules, and checks a placement in the world against them. parse turns the config into a
 * position-to-character map and a character-to-mapping table. locateBlocks then offsets every
 * pattern position from the placement location and records, per world position, whether the block
 * found there matches its mapping.
 */
package org.renvaro.constants.land.building.schema

import org.renvaro.libs.xseries.XMaterial
import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.platform.bukkit.adapters.BukkitAdapter
import org.renvaro.server.location.BlockLocation3
import org.renvaro.server.location.BlockVector2
import org.renvaro.server.location.BlockVector3
import org.renvaro.utils.config.ConfigSection
import org.renvaro.utils.internal.string.StringMatcher

class BuildingSchema(val origin: BlockVector2, val blocksPattern: Map<BlockVector3, Char>, val mappings: Map<Char, BuildingMapping>) {
    fun locateBlocks(location: BlockLocation3): Map<BlockVector3, EvaluatedBuildingMapping> {
        val result = HashMap<BlockVector3, EvaluatedBuildingMapping>()
        val bukkitWorld = BukkitAdapter.adapt(location.world)
        for ((vector3, char) in blocksPattern) {
            // Only X and Z are shifted by the origin; Y is added as is. For example, origin (2,3),
            // pattern (5,1,4) and location (100,64,200) give (103,65,201).
            val newLocation = location.add(vector3.x - origin.x, vector3.y, vector3.z - origin.z)
            // Every pattern character needs a mapping entry, or this lookup throws.
            val mapping = mappings[char]!!
            val block = bukkitWorld.getBlockAt(BukkitAdapter.adapt(newLocation))
            // Keys are absolute world positions, and the block's material name is tested against
            // the mapping's accepted-material matchers.
            result[newLocation.toVector()] = EvaluatedBuildingMapping(
                StringMatcher.group(mapping.acceptedMaterials)
                    .matches(XMaterial.matchXMaterial(block.type).name), mapping
            )
        }
        return result as MutableMap<BlockVector3, EvaluatedBuildingMapping>
    }

    companion object {
        @JvmStatic
        fun parse(section: ConfigSection): BuildingSchema {
            val origin = section.getIntegerList("origin")
            val blocks = section.getSection("blocks")
            val mappings = section.getSection("mappings")
            val blocksPattern = HashMap<BlockVector3, Char>()
            // Each key is a Y level; each line of its pattern is an X row and each character a Z column.
            for (y in blocks.keys) {
                val pattern = blocks.getString(y)!!
                val yInt = y.toInt()
                for ((x, line) in pattern.split("\n").withIndex()) {
                    for ((z, block) in line.withIndex()) {
                        // Positions marked 'x' or space are left out, so they are never checked.
                        when (block) {
                            'x', ' ' -> continue
                        }
                        blocksPattern[BlockVector3.of(x, yInt, z)] = block
                    }
                }
            }
            val mappingsPattern = HashMap<Char, BuildingMapping>()
            for (c in mappings.keys) {
                val mapping = mappings.getSection(c)
                // Only the first character of each key is used, so keys sharing a first character
                // overwrite one another.
                val char = c.first()
                val displayname = StaticMessenger(mapping.getString("displayname")!!)
                val mismatchError = StaticMessenger(mapping.getString("mismatch-message")!!)
                val acceptedMaterials = mapping.getStringList("accepted-materials")
                mappingsPattern[char] = BuildingMapping(char, displayname, mismatchError, acceptedMaterials.map { StringMatcher.fromString(it) })
            }

            // The first two origin values become the X and Z offsets that locateBlocks subtracts.
            return BuildingSchema(BlockVector2.of(origin[0], origin[1]), blocksPattern, mappingsPattern)
        }
    }
}
