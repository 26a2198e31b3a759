// Stand-in for the game server: an inventory made by Bukkit.createInventory, with its holder and its title.
package standin.server;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

final class StandInChestInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    StandInChestInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Inventory size must be a multiple of 9 up to 54: " + size);
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    String getTitle() {return title;}

    @Override public int getSize() {return slots.length;}
    @Override public ItemStack getItem(int index) {return slots[index];}
    @Override public void setItem(int index, ItemStack item) {slots[index] = item == null || item.getType() == Material.AIR ? null : item;}
    @Override public ItemStack[] getContents() {return slots.clone();}
    @Override public void clear() {java.util.Arrays.fill(slots, null);}
    @Override public InventoryType getType() {return InventoryType.CHEST;}
    @Override public InventoryHolder getHolder() {return holder;}

    @Override
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return -1;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // Each item takes a whole empty slot here; Bukkit's addItem first tops up matching
            // partial stacks and splits items over their max stack size.
            int slot = firstEmpty();
            if (slot == -1) left.put(i, items[i]);
            else slots[slot] = items[i];
        }
        return left;
    }

    private final java.util.List<org.bukkit.entity.HumanEntity> viewers = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override public java.util.List<org.bukkit.entity.HumanEntity> getViewers() {return new java.util.ArrayList<>(viewers);}

    void addViewer(org.bukkit.entity.HumanEntity viewer) {viewers.add(viewer);}

    void removeViewer(org.bukkit.entity.HumanEntity viewer) {viewers.remove(viewer);}
}
