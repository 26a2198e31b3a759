// Stand-in for the game server: an inventory kept in memory, used for players' inventories.
package standin.server;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;
    private int heldSlot;

    StandInInventory(int size) {this.slots = new ItemStack[size];}

    @Override public int getSize() {return slots.length;}
    @Override public ItemStack getItem(int index) {return slots[index];}
    @Override public void setItem(int index, ItemStack item) {slots[index] = item == null || item.getType() == Material.AIR ? null : item;}
    @Override public ItemStack[] getContents() {return slots.clone();}
    @Override public void clear() {java.util.Arrays.fill(slots, null);}

    @Override
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return -1;
    }

    /** Puts each item in the first empty slot; those that find none are returned by their argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot == -1) left.put(i, items[i]);
            else slots[slot] = items[i];
        }
        return left;
    }

    @Override public int getHeldItemSlot() {return heldSlot;}
    @Override public ItemStack getItemInMainHand() {return slots[heldSlot] == null ? new ItemStack(Material.AIR, 0) : slots[heldSlot];}
    @Override public void setItemInMainHand(ItemStack item) {setItem(heldSlot, item);}

    @Override public org.bukkit.event.inventory.InventoryType getType() {return org.bukkit.event.inventory.InventoryType.PLAYER;}
    /**
     * Null here; in the game a player's inventory is held by that player.
     */
    @Override public org.bukkit.inventory.InventoryHolder getHolder() {return null;}

    /** A player's own inventory is never open in a window of the stand-in server. */
    @Override public java.util.List<org.bukkit.entity.HumanEntity> getViewers() {return new java.util.ArrayList<>();}
    private static final int OFF_HAND = 40;

    @Override public ItemStack getItemInOffHand() {return slots[OFF_HAND] == null ? new ItemStack(Material.AIR, 0) : slots[OFF_HAND];}
    @Override public void setItemInOffHand(ItemStack item) {setItem(OFF_HAND, item);}
}
