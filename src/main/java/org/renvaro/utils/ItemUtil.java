package org.renvaro.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Helpers for items shown to players.
 */
public final class ItemUtil {
    private ItemUtil() {}

    /**
     * Compiles the name and each lore line of the meta as messages (colours, placeholders) in the
     * context, in place.
     */
    public static void translate(ItemMeta meta, MessagePlaceholderProvider context) {
        // Only the given meta changes. An item shows the result once the meta is set back on it
        // with setItemMeta.
        if (meta.hasDisplayName()) meta.setDisplayName(MessageCompiler.compile(meta.getDisplayName()).buildPlain(context));
        if (meta.hasLore()) {
            // The lore is rebuilt and set as a whole, keeping the order of its lines.
            List<String> lore = new ArrayList<>();
            for (String line : meta.getLore()) lore.add(MessageCompiler.compile(line).buildPlain(context));
            meta.setLore(lore);
        }
    }
}
