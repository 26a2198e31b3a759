// Stand-in for the game server's API (Bukkit): an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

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
}
