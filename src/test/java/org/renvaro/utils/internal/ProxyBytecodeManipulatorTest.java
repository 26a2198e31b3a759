/*
 * Registers a command at runtime through ProxyBytecodeManipulator, then checks that the server
 * hands it to the executor set on the returned PluginCommand. The executor records each sender and
 * argument array in order. The test dispatches once by alias and once by the upper-case name with
 * a leading slash, then checks that the alias looks up the same command.
 */
package org.renvaro.utils.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class ProxyBytecodeManipulatorTest {
    @Test
    void aRegisteredCommandIsDispatchedToItsExecutorByNameAndAlias(@TempDir Path folder) throws Exception {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(new ByteArrayOutputStream(), true));
        try {
            Plugin plugin = server.start();
            PluginCommand command = ProxyBytecodeManipulator.registerCommand(plugin, "ktest", List.of("kt"), "A test command.");
            List<CommandSender> senders = new ArrayList<>();
            List<String[]> args = new ArrayList<>();
            // Returning true marks each call as handled, which both dispatch assertions rely on.
            command.setExecutor((sender, cmd, label, arguments) -> {
                senders.add(sender);
                args.add(arguments);
                return true;
            });

            Player alex = server.join("alex");
            // The alias is followed by two words, and the executor receives only the words after
            // the label.
            assertTrue(server.dispatchCommand(alex, "kt claim here"));
            // The name in upper case with a slash is still expected to reach the executor.
            assertTrue(server.dispatchCommand(alex, "/KTEST"));

            assertSame(alex, senders.get(0));
            assertArrayEquals(new String[]{"claim", "here"}, args.get(0));
            // The second dispatch had no words after the label, so its arguments are an empty
            // array, not null.
            assertArrayEquals(new String[0], args.get(1));
            // Looking up the alias gives the very object that registration returned.
            assertSame(command, server.getPluginCommand("kt"));
        } finally {
            server.shutdown();
        }
    }
}
