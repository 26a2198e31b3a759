package org.renvaro.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.renvaro.gui.objects.GUIObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.time.TimeUtils;

/**
 * A GUI shown as a chest inventory of the layout's size and title. Besides its options it may have
 * interactable slots, where the player puts and takes items of their own.
 */
public class InventoryInteractiveGUI extends InteractiveGUI implements InventoryHolder {
    private final Map<Integer, GUIOption> options = new HashMap<>();
    private final Set<Integer> interactableSet;
    private Inventory inventory;
    private String title;
    private Consumer<InteractableSlotHandler> onInteractableSlot;

    public InventoryInteractiveGUI(Player owner, GUIObject object, MessagePlaceholderProvider settings) {
        super(owner, object, settings);
        // A read-only view of the layout's set, not a copy.
        this.interactableSet = Collections.unmodifiableSet(object.getInteractableSlots());
        this.title = buildTitle();
        // This GUI is the inventory's holder, so an inventory event can be traced back to it
        // through getHolder.
        this.inventory = Bukkit.createInventory(this, object.getSize(), title);
    }

    private String buildTitle() {
        return object.getTitle().buildPlain(settings);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    protected void setOption(int slot, GUIOption option) {
        super.setOption(slot, option);
        // The name is recorded even for a slot outside the inventory. Such a slot, like 54 in a
        // 54-slot chest (slots 0 to 53), is skipped.
        if (slot < 0 || slot >= inventory.getSize()) return;
        options.put(slot, option);
        // A clone goes in, so changes to the shown stack don't reach the option's kept item.
        inventory.setItem(slot, option.getItem() == null ? null : option.getItem().clone());
    }

    @Override
    public void resetOptions() {
        super.resetOptions();
        // Only the slots holding options are emptied; interactable slots keep the player's items.
        for (int slot : options.keySet()) inventory.setItem(slot, null);
        options.clear();
    }

    /** The window is shown with the title built with the placeholders as they are now. */
    @Override
    protected void show() {
        String built = buildTitle();
        // An inventory's title is fixed when it is made. When the placeholders now build a
        // different title, a new inventory of the same size takes the items slot by slot.
        if (!built.equals(title)) {
            Inventory retitled = Bukkit.createInventory(this, inventory.getSize(), built);
            for (int slot = 0; slot < inventory.getSize(); slot++) retitled.setItem(slot, inventory.getItem(slot));
            inventory = retitled;
            title = built;
        }
        // openInventory gives null when the window could not be opened. The registration made by
        // open() is then undone, but only if this GUI is still the registered one.
        if (owner.openInventory(inventory) == null) InteractiveGUIManager.GUIS.remove(owner.getEntityId(), this);
    }

    @Override
    public Map<Integer, GUIOption> getOptions() {
        return options;
    }

    /** The option put in the slot; null when none. */
    public GUIOption getFinalizedOption(int slot) {
        return options.get(slot);
    }

    public Set<Integer> getInteractableSet() {
        return interactableSet;
    }

    public boolean canInteract(int slot) {
        return interactableSet.contains(slot);
    }

    /** What runs when the player puts or takes an item in an interactable slot; null when nothing. */
    public Consumer<InteractableSlotHandler> getOnInteractableSlot() {
        return onInteractableSlot;
    }

    /** Runs the action a tick after the player put or took an item in an interactable slot, when the item has moved. */
    public void onDelayedInteractableSlot(Consumer<InteractableSlotHandler> action) {
        // The one-tick delay (50 ms at 20 ticks a second) lets the click or drag finish, so the
        // action sees the slot after the item has moved. It replaces any earlier action.
        onInteractableSlot = handler -> Kingdoms.taskScheduler().sync().delayed(TimeUtils.fromTicks(1L), () -> action.accept(handler));
    }

    /** The items in the interactable slots. */
    public List<ItemStack> getInteractableItems() {
        List<ItemStack> items = new ArrayList<>();
        for (int slot : interactableSet) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) items.add(item);
        }
        return items;
    }

    /** Gives the items of the interactable slots back to the owner (they stay in the slots too until cleared). */
    public void returnItems() {
        List<ItemStack> items = getInteractableItems();
        if (items.isEmpty()) return;
        // addItem gives back what didn't fit, and that is dropped at the owner's feet.
        for (ItemStack left : owner.getInventory().addItem(items.toArray(new ItemStack[0])).values()) {
            owner.getWorld().dropItemNaturally(owner.getLocation(), left);
        }
    }

    public void clearReturnableItems() {
        // Every interactable slot is emptied, whatever it holds.
        for (int slot : interactableSet) inventory.setItem(slot, null);
    }
}
