// Stand-in for the game server's API (Bukkit): an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * A class here, where Bukkit's ItemMeta is an interface. It has no equals, so two metas with the
 * same name and lore compare unequal, unlike the server's.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() {return displayName != null;}
    public String getDisplayName() {return displayName;}
    public void setDisplayName(String name) {this.displayName = name;}
    public boolean hasLore() {return lore != null;}
    public List<String> getLore() {return lore == null ? null : new ArrayList<>(lore);}
    public void setLore(List<String> lore) {this.lore = lore == null ? null : new ArrayList<>(lore);}

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta meta = (ItemMeta) super.clone();
            meta.setLore(lore);
            return meta;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {return "meta{name=" + displayName + ", lore=" + lore + '}';}

    /**
     * The meta as an NBT string (SNBT), the name and lore as chat component JSON:
     * {display:{Name:'{"text":"Sword"}',Lore:['...']}}, or {} when it holds nothing.
     */
    public String getAsString() {
        List<String> display = new ArrayList<>(2);
        if (displayName != null) display.add("Name:" + snbtText(displayName));
        if (lore != null) {
            List<String> lines = new ArrayList<>(lore.size());
            for (String line : lore) lines.add(snbtText(line));
            display.add("Lore:[" + String.join(",", lines) + ']');
        }
        return display.isEmpty() ? "{}" : "{display:{" + String.join(",", display) + "}}";
    }

    private static String snbtText(String legacy) {
        String json = ComponentSerializer.toString(TextComponent.fromLegacy(legacy));
        return '\'' + json.replace("\\", "\\\\").replace("'", "\\'") + '\'';
    }
}
