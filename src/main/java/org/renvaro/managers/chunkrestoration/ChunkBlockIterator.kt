/*
 * Walks the block coordinates of a chunk column: z steps fastest, then x, then y, each up to 16,
 * and the walk ends once y equals limit with x and z both at 16.
 */
package org.renvaro.managers.chunkrestoration

import org.renvaro.server.location.BlockVector3

private class ChunkBlockIterator(private var y: Int, private val limit: Int) : Iterator<BlockVector3> {
    private var x = 0
    private var z = 0

    override fun hasNext(): Boolean {
        return !(y == limit && x == 16 && z == 16)
    }

    fun advance(): BlockVector3 {
        // For example, x=3, z=16 becomes x=4, z=0, while x=16, z=16 resets both to 0 and raises y.
        if (z != 16) z++
        else if (x != 16) {
            x++
            z = 0
        } else {
            x = 0
            y++
            z = 0
        }

        return BlockVector3.of(x, y, z)
    }

    override fun next(): BlockVector3 {
        return advance()
    }
}
