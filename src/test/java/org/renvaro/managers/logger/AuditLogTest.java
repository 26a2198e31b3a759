/*
 * Checks one land claim, the one made when the kingdom is created in start, in three places: the
 * kingdom's logs, the logs GUI and the statistics, shown both as a value and through the
 * statistics command. Each test gets its own folder, server and player, built in start and shut
 * down in stop.
 */
package org.renvaro.managers.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.lands.LogKingdomClaim;
import org.renvaro.constants.stats.DefaultStats;

import standin.server.StandInServer;

class AuditLogTest {
    @TempDir
    Path folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;
    private Player player;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        player = server.join("alex");
        server.dispatchCommand(player, "k create Rome");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void aClaimIsWrittenToTheAuditLogThatTheLogGUIListsAndToTheStatistics() {
        Kingdom rome = Kingdom.getKingdom("Rome");
        assertTrue(rome.getLogs().stream().anyMatch(log -> log instanceof LogKingdomClaim), rome.getLogs().toString());

        server.dispatchCommand(player, "k gui logs");
        Inventory shown = player.getOpenInventory().getTopInventory();
        List<String> entries = new ArrayList<>();
        // Scans slots 9 through 44; empty slots give null and are skipped.
        for (int slot = 9; slot < 45; slot++) {
            // Strips each § and the character after it (color codes), so only the plain name is
            // compared.
            if (shown.getItem(slot) != null) entries.add(shown.getItem(slot).getItemMeta().getDisplayName().replaceAll("§.", ""));
        }
        assertTrue(entries.contains("kingdom-claim"), entries.toString());

        // The value is read as a Number and compared as a long: 1, for the one land claimed at
        // creation.
        assertEquals(1L, ((Number) rome.getStatistics().get(DefaultStats.Kingdom.LANDS_TOTAL).getValue()).longValue());
        server.dispatchCommand(player, "k statistics");
        // Matches the command's printed form of the statistic, with its value shown as hover text.
        assertTrue(out.toString().contains("kingdoms:LANDS_TOTAL [hover: 1]"), out.toString());
    }
}
