package org.renvaro.managers.chunkrestoration.path;

import java.time.Instant;
import java.util.Objects;

/**
 * One snapshot of a chunk, known by the time it was taken.
 */
public class ChunkSnapshotEntry {
    private final Instant timeTaken;

    public ChunkSnapshotEntry(Instant timeTaken) {
        // A null time is refused, so getTimeTaken never returns null.
        this.timeTaken = Objects.requireNonNull(timeTaken, "timeTaken");
    }

    public Instant getTimeTaken() {
        return timeTaken;
    }
}
