package org.renvaro.utils;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.renvaro.constants.land.location.SimpleChunkLocation;

/**
 * Work on the server's worlds that the server may do off the main thread.
 */
public final class PaperUtils {
    private PaperUtils() {}

    /**
     * Loads the chunks (those of worlds that aren't loaded are skipped).
     *
     * @return done once every chunk is loaded.
     */
    public static CompletableFuture<Void> prepareChunks(Collection<SimpleChunkLocation> chunks) {
        for (SimpleChunkLocation chunk : chunks) {
            // An unloaded world gives null for its name.
            World world = Bukkit.getWorld(chunk.getWorld());
            // getChunkAt loads the chunk on the calling thread before returning.
            if (world != null) world.getChunkAt(chunk.getX(), chunk.getZ());
        }
        // Every chunk is already loaded, so the future is complete when returned.
        return CompletableFuture.completedFuture(null);
    }
}
