/*
 * Checks that a weak set built with onLeave(EntityHashSet::remove) drops a player who is removed,
 * while a set built without it keeps the player. Both sets hold the same player, who joined a
 * started server. The server is shut down in finally.
 */
package org.renvaro.utils.hash;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class EntityHashSetTest {
    @Test
    void aPlayerWhoQuitsLeavesTheSetsThatAskForIt(@TempDir Path folder) throws Exception {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        server.start();
        try {
            EntityWeakHashSet<Player> viewers = EntityHashSet.weakBuilder(Player.class).onLeave(EntityHashSet::remove).build();
            EntityWeakHashSet<Player> kept = EntityHashSet.weakBuilder(Player.class).build();
            Player alex = server.join("alex");
            viewers.add(alex);
            kept.add(alex);

            // Removing the player is the only step between adding and checking, so any difference
            // between the two sets comes from onLeave.
            alex.remove();

            assertFalse(viewers.contains(alex));
            assertTrue(kept.contains(alex));
        } finally {
            server.shutdown();
        }
    }
}
