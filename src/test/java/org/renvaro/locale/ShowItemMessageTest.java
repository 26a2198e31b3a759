/*
 * Renders a message containing the held-item token against a joined player's context. The player
 * holds a renamed stack of three stone. The complex render must give the item part a show-item
 * hover whose JSON carries the item's id, count and name, and the text after it keeps the
 * message's colour. With an empty main hand, the same compiled message renders the empty-hand text
 * with no hover.
 */
package org.renvaro.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

import standin.server.StandInServer;

class ShowItemMessageTest {
    @Test
    void theConfiguredTokenShowsTheHeldItemWithItsHoverOrTheEmptyHandText(@TempDir Path folder) throws Exception {
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(new ByteArrayOutputStream(), true));
        try {
            server.start();
            Player player = server.join("Sarah");
            ItemStack stone = new ItemStack(Material.STONE, 3);
            ItemMeta meta = stone.getItemMeta();
            // The display name carries a colour code; the plain-text checks below see "Lucky
            // Stone" without it.
            meta.setDisplayName("\u00a7bLucky Stone");
            stone.setItemMeta(meta);
            player.getInventory().setItemInMainHand(stone);

            // config.yml: '[item]' becomes '&8[&f%item_name% &7x%item_amount%&8]', an empty hand '&8[&7nothing&8]'.
            MessageObject message = MessageCompiler.compile("&aLook: [item]!",
                    MessageCompiler.defaultSettingsWithErroHandler(compiler -> fail(compiler.joinExceptions())));

            // withContext(player) gives the token the player whose main hand it reads; the error
            // handler above fails the test if the token does not compile cleanly.
            TextComponent held = message.buildComplex(new MessagePlaceholderProvider().withContext(player)).buildTextComponent();
            assertEquals("Look: [Lucky Stone x3]!", held.toPlainText());
            // The extras split into "Look: ", the item part and "!", so index 1 is the item.
            BaseComponent item = held.getExtra().get(1);
            assertEquals("[Lucky Stone x3]", item.toPlainText());
            assertEquals(HoverEvent.Action.SHOW_ITEM, item.getHoverEvent().getAction());
            // Serializing the component to JSON exposes the hover's item id, count and name for a
            // text check.
            String hover = ComponentSerializer.toString(item);
            assertTrue(hover.contains("\"id\":\"minecraft:stone\"") && hover.contains("\"count\":3") && hover.contains("Lucky Stone"), hover);
            // The text after the item keeps the colour from before it.
            assertEquals(ChatColor.GREEN, held.getExtra().get(2).getColor());

            player.getInventory().setItemInMainHand(null);
            // The message is built again from the same compiled object, so the held item is read
            // at build time, not at compile time.
            TextComponent empty = message.buildComplex(new MessagePlaceholderProvider().withContext(player)).buildTextComponent();
            assertEquals("Look: [nothing]!", empty.toPlainText());
            assertNull(empty.getExtra().get(1).getHoverEvent());
        } finally {
            server.shutdown();
        }
    }
}
