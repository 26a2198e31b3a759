/*
 * Each run wipes the plug-in folder, writes the bundled config with the store type swapped in, and
 * creates one kingdom. It then takes a named backup from the console, changes the kingdoms and
 * asks for a restore. Confirming stops the server, and a new server in the same folder must list
 * only the kingdom that was backed up.
 */
package org.renvaro.managers.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.fs.FSUtil;

import standin.server.StandInServer;

/**
 * On each backup route (DIRECT_H2 on H2, the temporary H2 data center on SQLite, COPY_FILES on JSON),
 * {@code /k admin backup take} and then {@code restore} give back the kingdoms of the backup at the next start.
 */
class BackupRestoreStartTest {
    /** One folder for all runs: the plug-in's folder paths are kept in static fields from the first start. */
    @TempDir
    static Path folder;

    private static StandInServer start() throws Exception {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(OutputStream.nullOutputStream(), true));
        server.start();
        return server;
    }

    private static Set<String> kingdoms() {
        return KingdomsDataCenter.get().getKingdomManager().getKingdoms().stream().map(Kingdom::getName).collect(Collectors.toSet());
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, and fails with the given text if the
     * condition never holds.
     */
    private static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), what);
    }

    @ParameterizedTest
    @ValueSource(strings = {"H2", "SQLite", "JSON"})
    void aBackupTakenIsRestoredAtTheNextStart(String store) throws Exception {
        Path pluginFolder = folder.resolve("plugins/Kingdoms");
        // Clears the previous run's plug-in data so each store starts with no kingdoms.
        FSUtil.deleteFolder(pluginFolder);
        // Swaps the "  type: H2" line of the bundled config for the store under test; for H2 the
        // line stays the same.
        BundledConfig.write(folder, config -> config.replace("  type: H2", "  type: " + store));

        StandInServer server = start();
        CommandSender console = server.getConsoleSender();
        server.dispatchCommand(server.join("alex"), "k create Rome");
        server.dispatchCommand(console, "k admin backup take before");
        Path backup = pluginFolder.resolve("backups/before.zip");
        KingdomsBackup backups = Kingdoms.get().getBackupManager();
        // A file on disk is not enough; the backup manager's write lock must also be released
        // before the archive counts as complete.
        await("the backup is written", () -> Files.exists(backup) && !backups.getLock().isWriteLocked());

        server.dispatchCommand(server.join("bob"), "k create Carthage");
        // After this the live kingdoms no longer match the backup: only Carthage is left.
        Kingdom.getKingdom("Rome").disband(null);
        assertEquals(Set.of("Carthage"), kingdoms());

        server.dispatchCommand(console, "k admin backup restore before.zip");
        // The restore waits for this session confirmation before it acts.
        server.dispatchCommand(console, "k session yes");
        // The restore ends with the server shut down, which leaves Bukkit.getServer() null.
        await("the server stops for the restore", () -> org.bukkit.Bukkit.getServer() == null);

        StandInServer restarted = start();
        try {
            // The new start reads the restored data, so only the kingdom from the backup is
            // present.
            assertEquals(Set.of("Rome"), kingdoms());
        } finally {
            restarted.shutdown();
        }
    }
}
