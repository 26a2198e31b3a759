package org.renvaro.managers.chunkrestoration;

import java.nio.file.Path;

import org.renvaro.main.Kingdoms;

/**
 * Chunk snapshots: copies of claimed chunks kept to restore lands.
 */
public final class ChunkSnapshotManager {
    /**
     * The folder of the snapshots, inside the plugin's data folder.
     */
    public static final Path DATA_FOLDER = Kingdoms.getPath("data").resolve("chunk-snapshots");

    /**
     * It only holds the folder path and is never instantiated.
     */
    private ChunkSnapshotManager() {
    }
}
