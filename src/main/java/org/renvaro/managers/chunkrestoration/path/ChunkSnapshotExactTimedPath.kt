/*
 * A timed snapshot path that selects the snapshot entry taken at exactly the given instant.
 */
package org.renvaro.managers.chunkrestoration.path

import java.time.Instant
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace

class ChunkSnapshotExactTimedPath(location: SimpleChunkLocation, namespace: Namespace, val time: Instant) : ChunkSnapshotTimedPath(location, namespace) {
    override fun match(collection: Collection<ChunkSnapshotEntry>): ChunkSnapshotEntry? {
        // Scans in iteration order and returns the first entry whose timeTaken equals time, or
        // null when none does or the collection is empty.
        for (entry in collection) {
            if (entry.timeTaken == time) return entry
        }
        return null
    }
}
