/*
 * Checks that an edit to the language file reaches players. A first server start writes the
 * default en.yml. The test then rewrites its invalid-number line, and a second start in the same
 * folder loads the edited file and sends the message to a joined player. The text the player
 * received is read from the server output.
 */
package org.renvaro.locale;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class LanguageFileStartTest {
    @Test
    void aChangedTextInTheLanguageFileIsWhatAPlayerReceives(@TempDir Path folder) throws Exception {
        Path file = folder.resolve("plugins/Kingdoms/languages/en.yml");
        StandInServer first = new StandInServer(folder.toFile(), new PrintStream(new ByteArrayOutputStream(), true));
        // This start only writes the default files; shutdown runs even if the start fails.
        try {
            first.start();
        } finally {
            first.shutdown();
        }
        String written = Files.readString(file);
        assertTrue(written.contains("invalid-number:"), written);

        // In a replaceAll replacement '$' refers to a group, so each one is escaped as "\$" to put
        // a literal "{$p}" into the file.
        Files.writeString(file, written.replaceAll("(?m)^invalid-number:.*$",
                "invalid-number: \"{\\$p}Changed: %arg%{\\$colon} hover:{{\\$s}more;why;/k help}\""));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer second = new StandInServer(folder.toFile(), new PrintStream(out, true));
        try {
            second.start();
            Player player = second.join("Steve");
            KingdomsLang.INVALID_NUMBER.sendMessage(player, "arg", "abc");
        } finally {
            second.shutdown();
        }
        assertTrue(out.toString().contains("[to Steve] Changed: abc: more"), out.toString());
    }
}
