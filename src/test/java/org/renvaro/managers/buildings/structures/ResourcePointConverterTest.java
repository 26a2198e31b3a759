/*
 * Checks the donation screen from command to points. A player founds a kingdom, holds 3 emeralds,
 * opens the converter with /k donate, shift-clicks the emeralds in and presses apply. One test
 * expects the points credited and the items used up. The other cancels the convert event through a
 * listener and expects no points and all emeralds back. Each test starts its own server in the
 * temporary folder and stops it in finally, so a failed assertion still shuts it down.
 */
package org.renvaro.managers.buildings.structures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.events.general.GroupResourcePointConvertEvent;
import org.renvaro.main.Kingdoms;

import standin.server.StandInServer;

/** /k donate: the items put in the nexus's resource point converter become the kingdom's resource points. */
class ResourcePointConverterTest {
    @TempDir
    Path folder;

    @Test
    void donatedItemsBecomeTheKingdomsResourcePoints() throws Exception {
        // Server output goes to an in-memory stream that no assertion reads.
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(new ByteArrayOutputStream(), true));
        server.start();
        try {
            Player alex = server.join("alex");
            server.dispatchCommand(alex, "k create Rome");
            alex.getInventory().setItem(0, new ItemStack(Material.EMERALD, 3));
            server.dispatchCommand(alex, "k donate");

            // A shift-click on the emeralds (the first slot of the player's inventory, below the 36 of the converter)
            // moves them into the converter; "apply" donates them, at 8 points each.
            server.click(alex, 36, ClickType.SHIFT_LEFT);
            // The empty first slot shows that the shift-click moved the whole stack of 3 into the
            // converter before apply is pressed.
            assertNull(alex.getInventory().getItem(0));
            server.click(alex, 31, ClickType.LEFT);

            // 3 emeralds at 8 points each give 3 × 8 = 24; the delta of 0.001 allows for rounding
            // in the point total.
            assertEquals(24, Kingdom.getKingdom("Rome").getResourcePoints().get(), 0.001);
            // The items are spent: not given back, and the converter opens afresh, empty.
            assertNull(alex.getInventory().getItem(0));
            assertNull(alex.getOpenInventory().getTopInventory().getItem(0));
        } finally {
            server.shutdown();
        }
    }

    @Test
    void aCancelledDonationGivesTheItemsBack() throws Exception {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(new ByteArrayOutputStream(), true));
        server.start();
        try {
            // The listener is registered with the plug-in as its owner and cancels every convert
            // event on this server, so the apply press below meets a cancelled donation.
            Bukkit.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                public void on(GroupResourcePointConvertEvent event) {
                    event.setCancelled(true);
                }
            }, Kingdoms.get());
            Player alex = server.join("alex");
            server.dispatchCommand(alex, "k create Rome");
            alex.getInventory().setItem(0, new ItemStack(Material.EMERALD, 3));
            server.dispatchCommand(alex, "k donate");
            server.click(alex, 36, ClickType.SHIFT_LEFT);
            server.click(alex, 31, ClickType.LEFT);

            assertEquals(0, Kingdom.getKingdom("Rome").getResourcePoints().get(), 0.001);
            // The emeralds are counted over the whole inventory, since the returned stack may land
            // in any slot, not only the first.
            assertEquals(3, Arrays.stream(alex.getInventory().getContents()).filter(item -> item != null && item.getType() == Material.EMERALD).mapToInt(ItemStack::getAmount).sum());
        } finally {
            server.shutdown();
        }
    }
}
