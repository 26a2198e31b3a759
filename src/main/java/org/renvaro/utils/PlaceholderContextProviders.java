package org.renvaro.utils;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageCompilerSettings;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;

/**
 * Placeholders about things that messages can show, added to a message's context as children.
 */
public final class PlaceholderContextProviders {
    private PlaceholderContextProviders() {}

    /**
     * Adds the child {@code item}: {@code %item_name%} (the item's display name with its colours, else the
     * material's name in the reader's language), {@code %item_amount%} and {@code %item_material%} (such as
     * {@code DIAMOND_SWORD}).
     */
    public static void provide(PlaceholderContextBuilder settings, ItemStack item) {
        // The item is read each time a placeholder is asked for, not when the child is added.
        settings.addChild("item", name -> {
            switch (name) {
                case "name":
                    ItemMeta meta = item.getItemMeta();
                    // Only the colours of a display name are read: players choose the names.
                    if (meta.hasDisplayName()) return MessageCompiler.compile(meta.getDisplayName(), MessageCompilerSettings.none().colorize());
                    // Without a display name, the material is translated instead.
                    return KingdomsLang.translate(XMaterial.matchXMaterial(item));
                case "amount":
                    // An Integer rather than text, so formulas read it as a number without
                    // parsing.
                    return item.getAmount();
                case "material":
                    return item.getType().name();
                default:
                    // Any other name under item gives null.
                    return null;
            }
        });
    }
}
