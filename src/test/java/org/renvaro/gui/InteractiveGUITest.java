/*
 * Drives a paginated chest menu through a StandInServer. Each test starts a server in a fresh
 * temporary folder, joins one player and builds the "test/menu" GUI with openMenu. openMenu adds a
 * greeting option whose clicks bump a shared counter, hands the five entries to GUIPagination and
 * fills one entry option per item on the requested page before opening the menu. Its page callback
 * calls openMenu again, so turning a page builds a whole new GUI. The assertions read the opened
 * top inventory and strip colour codes before comparing names.
 */
package org.renvaro.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class InteractiveGUITest {
    /**
     * The assertions show three entry slots per page (10 to 12), so these five entries split into
     * a first page a–c and a second page d–e, which the titles report as 1/2 and 2/2.
     */
    private static final List<String> ENTRIES = List.of("a", "b", "c", "d", "e");

    @TempDir
    Path folder;
    /**
     * Collects everything the server prints; the first test searches it for the line listing slot
     * 4.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;
    private Player player;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        player = server.join("alex");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** The test menu on the page: a greeting button counting its clicks, and the entries of the page. */
    private InventoryInteractiveGUI openMenu(int page, AtomicInteger greeted) {
        InteractiveGUI gui = GUIAccessor.prepare(player, "test/menu");
        // The greeting edit fills the layout's placeholder, giving the "Hello there" name checked
        // on slot 4; each click on it raises the counter passed in.
        gui.option("greet").setEdits("greeting", "there").onNormalClicks(greeted::incrementAndGet).done();
        org.renvaro.gui.pagination.GUIPagination<String> pagination = org.renvaro.gui.pagination.GUIPagination.paginate(
                gui, ENTRIES, "entries", page, next -> openMenu(next, greeted));
        // One option is added for each item of the requested page, and each is named through the
        // "entry" edit.
        for (String entry : pagination.getItems()) pagination.getOption().setEdits("entry", entry).done();
        // Opening comes last, after every option has been set.
        gui.open();
        return (InventoryInteractiveGUI) gui;
    }

    private static String name(Inventory inventory, int slot) {
        // Removes each '§' and the character after it, so "§aHello there" compares as "Hello
        // there".
        return inventory.getItem(slot).getItemMeta().getDisplayName().replaceAll("§.", "");
    }

    @Test
    void opensWithItsOptionsInTheirSlotsCopiedFromTheResourcesAndRuns() {
        // The language file is checked before any menu is built, so it must already have been
        // copied when the server started.
        assertTrue(Files.exists(folder.resolve("plugins/Kingdoms/languages/en/guis/test/menu.yml")));
        InventoryInteractiveGUI gui = openMenu(0, new AtomicInteger());

        Inventory shown = player.getOpenInventory().getTopInventory();
        assertSame(gui.getInventory(), shown);
        assertEquals("Test menu 1/2", player.getOpenInventory().getTitle().replaceAll("§.", ""));
        assertEquals(27, shown.getSize());
        assertEquals(Material.EMERALD, shown.getItem(4).getType());
        assertEquals("Hello there", name(shown, 4));
        assertEquals("a", name(shown, 10));
        assertEquals("c", name(shown, 12));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, shown.getItem(8).getType());
        // Slot 13 comes right after the last entry of page one, so it stays empty.
        assertNull(shown.getItem(13));
        assertTrue(out.toString().contains("\n  4: EMERALD"), out.toString());
    }

    @Test
    void aClickOnAnOptionRunsItsActionAndAClickElsewhereIsCancelled() {
        AtomicInteger greeted = new AtomicInteger();
        openMenu(0, greeted);

        InventoryClickEvent onOption = server.click(player, 4, ClickType.LEFT);
        assertEquals(1, greeted.get());
        assertTrue(onOption.isCancelled());
        assertEquals(Material.EMERALD, player.getOpenInventory().getTopInventory().getItem(4).getType());

        // Slot 0 holds no option; the click is still cancelled, nothing reaches the cursor and the
        // counter stays at 1.
        InventoryClickEvent onBorder = server.click(player, 0, ClickType.LEFT);
        assertTrue(onBorder.isCancelled());
        assertNull(player.getItemOnCursor());
        assertEquals(1, greeted.get());
    }

    @Test
    void theNextPageButtonOpensTheNextPage() {
        openMenu(0, new AtomicInteger());
        // Slot 26 is the next-page button; the click runs the pagination callback, which calls
        // openMenu with page 1.
        server.click(player, 26, ClickType.LEFT);

        Inventory shown = player.getOpenInventory().getTopInventory();
        assertEquals("d", name(shown, 10));
        assertEquals("e", name(shown, 11));
        assertNull(shown.getItem(12));
        assertTrue(player.getOpenInventory().getTitle().endsWith("2/2"));
        // The first page's GUI is replaced, not left registered.
        assertSame(((InventoryInteractiveGUI) InteractiveGUIManager.getGUI(player)).getInventory(), shown);
    }

    @Test
    void aLayoutLackingTheListOptionTakesTheErrorPath() {
        InteractiveGUI gui = GUIAccessor.prepare(player, "test/broken");
        // paginate is expected to fail with a NullPointerException naming the missing list option
        // and the GUI, and its callback never runs.
        NullPointerException error = assertThrows(NullPointerException.class,
                () -> org.renvaro.gui.pagination.GUIPagination.paginate(gui, ENTRIES, "entries", 0, page -> {}));
        assertEquals("Missing 'entries' option from 'test/broken' GUI", error.getMessage());
        // For this GUI name, prepare is expected to return null instead of throwing.
        assertNull(GUIAccessor.prepare(player, "test/none"));
    }
}
