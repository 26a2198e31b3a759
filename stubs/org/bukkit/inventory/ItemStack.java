// Stand-in for the game server's API (Bukkit): a stack of items.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {this(type, 1);}

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {return type;}
    public void setType(Material type) {this.type = type;}
    public int getAmount() {return amount;}
    public void setAmount(int amount) {this.amount = amount;}
    public boolean hasItemMeta() {return meta != null;}

    /** A copy of the meta, made for the item's kind when it has none. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        if (type == Material.PLAYER_HEAD) return new SkullMeta();
        // Air gets an ItemMeta too, unlike Bukkit, which gives null for air.
        return type.name().endsWith("_BANNER") ? new BannerMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // This is always true, unlike Bukkit, which refuses meta that does not apply to the type.
        return true;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack item = (ItemStack) super.clone();
            if (meta != null) item.meta = meta.clone();
            return item;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + '}';}

    // The item's custom NBT compound (the server keeps it in the item's tag); an opaque object here.
    private Object customTag;

    public Object getCustomTag() {return customTag;}

    public void setCustomTag(Object customTag) {this.customTag = customTag;}

    // The damage the item took; it breaks when this reaches its material's max durability.
    private short durability;

    public short getDurability() {return durability;}

    public void setDurability(short durability) {this.durability = durability;}

    /** Whether the other stack is of the same item, whatever the amounts. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability
                && java.util.Objects.equals(meta, other.meta) && java.util.Objects.equals(customTag, other.customTag);
    }
}
