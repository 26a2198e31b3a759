/*
 * Starts a StandInServer for the test, gives an op player a paper item and opens the item editor
 * by command. The test renames the item through slot 6 and a chat line, checks that the editor
 * shows the new name, and checks that closing the editor returns the renamed item to the player's
 * hand.
 */
package org.renvaro.commands.admin.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.main.Kingdoms;

import standin.server.StandInServer;

class ItemEditorTest {
    @TempDir
    Path folder;

    private static String name(ItemStack item) {
        // Strips each § and the character after it, so "§fShiny" becomes "Shiny".
        return item.getItemMeta().getDisplayName().replaceAll("§.", "");
    }

    /** The held item is renamed with a line typed in chat, the editor shows it again, and closing gives it back. */
    @Test
    void renamedItemIsShownAgainAndGivenBackOnClose() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        try {
            Player alex = server.join("alex");
            // Op is needed for the admin command.
            alex.setOp(true);
            alex.getInventory().setItemInMainHand(new ItemStack(Material.PAPER));
            server.dispatchCommand(alex, "k admin item editor");
            // Slot 2 shows the held item; the captured output is used as the failure message.
            assertEquals(Material.PAPER, alex.getOpenInventory().getTopInventory().getItem(2).getType(), out.toString());

            server.click(alex, 6, ClickType.LEFT);
            Bukkit.getPluginManager().callEvent(new AsyncPlayerChatEvent(true, alex, "Shiny"));
            // Runs an empty task through the Bukkit scheduler and waits for it, so the assertion
            // comes after a scheduler tick has passed since the chat line.
            CompletableFuture.runAsync(() -> {}, task -> Bukkit.getScheduler().runTask(Kingdoms.get(), task)).get();
            assertEquals("Shiny", name(alex.getOpenInventory().getTopInventory().getItem(2)), out.toString());

            alex.closeInventory();
            assertEquals("Shiny", name(alex.getInventory().getItemInMainHand()), out.toString());
        } finally {
            // Shutting down in finally frees the server even when an assertion fails.
            server.shutdown();
        }
    }
}
