/*
 * A snapshot path for a chunk location and namespace that accepts whichever entry the collection
 * yields first, regardless of time.
 */
package org.renvaro.managers.chunkrestoration.path

import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace

class ChunkSnapshotAnyPath(location: SimpleChunkLocation, namespace: Namespace) : ChunkSnapshotPath(location, namespace) {
    fun match(collection: Collection<ChunkSnapshotEntry>): ChunkSnapshotEntry {
        // first() throws NoSuchElementException on an empty collection.
        return collection.first()
    }
}
