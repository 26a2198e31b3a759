package org.renvaro.commands.admin.item;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;

/**
 * The admin's item editor ({@code /k admin item editor}): a GUI that shows the item and renames it with a line typed
 * in chat. The item goes back into the player's inventory when the editor is closed.
 */
public class ItemEditor {
    private final Player player;
    private final ItemStack item;
    /**
     * The page now shown; only its closing gives the item back.
     */
    private InteractiveGUI current;

    public ItemEditor(Player player, ItemStack item) {
        this.player = player;
        this.item = item;
    }

    /** Opens the editor's main page; null when its layout can't be read (the player is told, and gets the item back). */
    public InteractiveGUI openGUI() {
        InteractiveGUI gui = new GUIBuilder(KingdomsGUI.ITEM$EDITOR_MAIN).forPlayer(player).build();
        if (gui == null) {
            giveBack();
            return null;
        }
        // The page shows a copy, while renames go to item, the stack that giveBack hands over.
        gui.option("item").editItem(shown -> item.clone()).done();
        gui.option("name").onNormalClicks(handler -> handler.converse(line -> {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(line);
            item.setItemMeta(meta);
            // The conversation ends before the page opens again with the new name (no window opens during one);
            // the old page gives nothing back, the new one holds the item.
            current = null;
            handler.endConversation();
            // Opening again sets current to the new page, so closing it later gives the item back.
            openGUI();
        })).done();
        // Only the page shown last gives the item back, not one that an updated page replaced.
        gui.onClose(() -> {
            if (current == gui) giveBack();
        });
        current = gui;
        gui.open();
        return gui;
    }

    private void giveBack() {
        // addItem returns the stacks that did not fit; they are dropped at the player's feet
        // instead.
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }
}
