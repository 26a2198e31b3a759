package org.renvaro.managers.chunkrestoration.path;

import java.util.Objects;

import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.Namespaced;

/**
 * Where to find snapshots of a chunk: the chunk and the namespace they were taken under.
 */
public class ChunkSnapshotPath implements Namespaced {
    private final SimpleChunkLocation location;
    /**
     * It keeps apart snapshots of the same chunk that were taken under different namespaces.
     */
    private final Namespace namespace;

    public ChunkSnapshotPath(SimpleChunkLocation location, Namespace namespace) {
        // Both parts are required. A null throws NullPointerException naming the argument.
        this.location = Objects.requireNonNull(location, "location");
        this.namespace = Objects.requireNonNull(namespace, "namespace");
    }

    public SimpleChunkLocation getLocation() {
        return location;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }
}
