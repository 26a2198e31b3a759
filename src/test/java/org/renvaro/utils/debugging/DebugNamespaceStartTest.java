/*
 * Starts a server from an empty temporary folder and toggles debug from the console. It then adds
 * the chat namespace and expects the confirmation in the captured output. Shutdown runs in
 * finally, so the server stops even if a command throws, and the output is read only after that.
 */
package org.renvaro.utils.debugging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class DebugNamespaceStartTest {
    @Test
    void aDebugNamespaceIsKnownToTheCommandsFromAFreshStart(@TempDir Path folder) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        try {
            server.start();
            server.dispatchCommand(server.getConsoleSender(), "k admin debug toggle");
            server.dispatchCommand(server.getConsoleSender(), "k admin debug toggle chat");
        } finally {
            server.shutdown();
        }
        assertTrue(out.toString().contains("Added chat to your debug list."), out.toString());
    }
}
