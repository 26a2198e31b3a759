package org.renvaro.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.renvaro.gui.objects.GUIInteractionType;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.config.ConfigSection;

/**
 * An option of a GUI layout (read by {@link org.renvaro.gui.objects.GUIOptionParser}): its item with
 * compiled texts, its slots and its {@link Settings}. An option put in a GUI is a copy that also holds
 * its built item and the actions of its clicks.
 */
public class GUIOption {
    private final String name;
    private final ConfigSection config;
    private final List<Integer> slots;
    private final String category;
    private final Material material;
    private final int amount;
    private final MessageObject displayName;
    private final List<MessageObject> lore;
    public final Settings settings;

    /**
     * Null on the option read from the layout; only copies from finalizeWith get runnables, and
     * defineVariables sets the item.
     */
    private ItemStack item;
    private Map<ClickType, Runnable> runnables;

    public GUIOption(String name, ConfigSection config, List<Integer> slots, String category, Material material, int amount,
                     MessageObject displayName, List<MessageObject> lore, Settings settings) {
        this.name = name;
        this.config = config;
        // Stored as given; getSlots hands out only a read-only view of it.
        this.slots = slots;
        this.category = category;
        this.material = material;
        this.amount = amount;
        this.displayName = displayName;
        this.lore = lore;
        this.settings = settings;
    }

    /** A copy to be put in a GUI, with the actions run by each kind of click. */
    GUIOption finalizeWith(ItemStack item, Map<ClickType, Runnable> runnables) {
        // The copy shares the config, slots, texts and settings with the option read from the
        // layout. Only item and runnables are its own, so the layout's option can serve any number
        // of GUIs and players.
        GUIOption option = new GUIOption(name, config, slots, category, material, amount, displayName, lore, settings);
        option.item = item;
        option.runnables = runnables;
        return option;
    }

    public String getName() {
        return name;
    }

    public ConfigSection getConfig() {
        return config;
    }

    public List<Integer> getSlots() {
        return Collections.unmodifiableList(slots);
    }

    public String getCategory() {
        return category;
    }

    public Settings getSettings() {
        return settings;
    }

    /** The actions of the clicks, by kind of click; null when the option has none. */
    public Map<ClickType, Runnable> getRunnables() {
        return runnables;
    }

    /** The item built by {@link #defineVariables}; null before. */
    public ItemStack getItem() {
        return item;
    }

    /** Builds the option's item, its name and lore built with the placeholders of the context, and keeps it. */
    public ItemStack defineVariables(MessagePlaceholderProvider context) {
        // A new item on every call, with the layout's material and amount as they are.
        ItemStack built = new ItemStack(material, amount);
        ItemMeta meta = built.getItemMeta();
        if (displayName != null) meta.setDisplayName(displayName.buildPlain(context));
        // An empty lore list leaves the item's lore untouched rather than setting an empty one.
        if (!lore.isEmpty()) {
            List<String> lines = new ArrayList<>(lore.size());
            // A line may build to several lines.
            for (MessageObject line : lore) Collections.addAll(lines, line.buildPlain(context).split("\n"));
            meta.setLore(lines);
        }
        built.setItemMeta(meta);
        // The built item is kept as this option's item; InventoryInteractiveGUI puts a clone of it
        // in the inventory.
        return item = built;
    }

    @Override
    public String toString() {
        return "GUIOption(" + name + ')';
    }

    /** What clicking the option does besides its actions: who may move its item, commands, a sound, a message. */
    public static final class Settings {
        private final GUIInteractionType interactionType;
        private final List<String> commands;
        private final XSound.Record sound;
        private final MessageObject message;

        public Settings(GUIInteractionType interactionType, List<String> commands, XSound.Record sound, MessageObject message) {
            this.interactionType = interactionType;
            this.commands = commands;
            this.sound = sound;
            this.message = message;
        }

        public GUIInteractionType getInteractionType() {
            return interactionType;
        }

        /** The commands run for the clicking player; null when none. */
        public List<String> getCommands() {
            return commands;
        }

        public XSound.Record getSound() {
            return sound;
        }

        public MessageObject getMessage() {
            return message;
        }
    }
}
