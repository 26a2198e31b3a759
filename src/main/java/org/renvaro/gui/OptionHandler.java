package org.renvaro.gui;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.config.ConfigSection;

/**
 * Sets up an option of a GUI: its placeholders, its item and the actions of its clicks, then
 * {@link #done()} puts it in its slots. The handler is also what a click action gets, to message the
 * player or to ask them for a value in chat.
 * <p>
 * An option that the layout lacks gives a handler that puts nothing anywhere (a warning is logged).
 */
public class OptionHandler {
    protected final InteractiveGUI gui;
    protected final GUIOption option;
    protected MessagePlaceholderProvider settings;
    /**
     * One action per click type; a later on() for the same click replaces the earlier action.
     */
    protected Map<ClickType, Consumer<OptionHandler>> clicks = new EnumMap<>(ClickType.class);
    protected Function<ItemStack, ItemStack> itemEditor;
    protected BiConsumer<OptionHandler, String> conversation;

    OptionHandler(InteractiveGUI gui, GUIOption option, MessagePlaceholderProvider settings) {
        this.gui = gui;
        this.option = option;
        this.settings = settings;
    }

    /** Placeholders of this option only, as key/value pairs. */
    public OptionHandler setEdits(Object... edits) {
        // Edits the current provider in place, so the edits hold until setSettings or a reusable
        // option's done() replaces it.
        settings.raws(edits);
        return this;
    }

    /** Replaces the option's own placeholders (for a reusable option, those of the next element), over the GUI's. */
    public OptionHandler setSettings(MessagePlaceholderProvider settings) {
        // Cloning leaves the caller's provider unchanged. Inheriting the GUI's placeholders keeps
        // GUI-wide ones, such as the page numbers, available to the option.
        this.settings = settings.clone().inheritPlaceholders(gui.getSettings());
        return this;
    }

    /** Adds a placeholder of this option only. */
    public OptionHandler var(String key, Object value) {
        settings.raw(key, value);
        return this;
    }

    /** Lets the editor add to or change the option's placeholders. */
    public OptionHandler editMessageContext(Consumer<MessagePlaceholderProvider> editor) {
        editor.accept(settings);
        return this;
    }

    /** The placeholders the option's texts are built with: the GUI's and its own. */
    public MessagePlaceholderProvider getSettings() {
        return settings;
    }

    public MessagePlaceholderProvider getMessageContext() {
        return settings;
    }

    /** The option's section of the layout; null when the layout lacks the option. */
    public ConfigSection getConfig() {
        return option == null ? null : option.getConfig();
    }

    public OptionHandler on(ClickType click, Runnable action) {
        // Wraps the runnable so that both overloads store their action in the same map.
        return on(click, handler -> action.run());
    }

    public OptionHandler on(ClickType click, Consumer<OptionHandler> action) {
        clicks.put(click, action);
        return this;
    }

    /** The action of a left or a right click, with or without shift. */
    public OptionHandler onNormalClicks(Runnable action) {
        return onNormalClicks(handler -> action.run());
    }

    public OptionHandler onNormalClicks(Consumer<OptionHandler> action) {
        // Other click types, such as double or drop clicks, get no action here.
        for (ClickType click : new ClickType[]{ClickType.LEFT, ClickType.RIGHT, ClickType.SHIFT_LEFT, ClickType.SHIFT_RIGHT})
            clicks.put(click, action);
        return this;
    }

    /** Changes the built item (after the earlier changes); null changes nothing. */
    public OptionHandler editItem(Function<ItemStack, ItemStack> editor) {
        if (editor == null) return this;
        Function<ItemStack, ItemStack> before = itemEditor;
        // Chains after the earlier editors, so each editor gets the result of the one before, in
        // call order.
        itemEditor = before == null ? editor : before.andThen(editor);
        return this;
    }

    /** What a line typed in chat does after {@link #startConversation()}. */
    public OptionHandler setConversation(BiConsumer<OptionHandler, String> conversation) {
        this.conversation = conversation;
        return this;
    }

    /** Asks the player for a line in chat, given to the action (the conversation goes on until ended). */
    public void converse(Consumer<String> input) {
        // Replaces any conversation set before; the handler argument is ignored.
        setConversation((handler, line) -> input.accept(line));
        startConversation();
    }

    /** Closes the GUI's window (keeping the GUI) and passes the next lines the player types to the conversation. */
    public void startConversation() {
        // Fails at once rather than opening a chat prompt that nothing would answer.
        if (conversation == null) throw new IllegalStateException("No conversation set for option " + getName() + " of GUI " + gui.getName());
        // Copied into a local so the lambda keeps this conversation even after a reusable option's
        // done() clears the field.
        BiConsumer<OptionHandler, String> conversation = this.conversation;
        gui.startConversation(line -> conversation.accept(this, line));
    }

    public void endConversation() {
        gui.endConversation();
    }

    public void sendMessage(Messenger message, Object... edits) {
        // Cloned so the message's own placeholders don't stay on the option's provider.
        message.sendMessage(gui.getOwner(), settings.clone().placeholders(edits));
    }

    public void sendError(Messenger message, Object... edits) {
        message.sendError(gui.getOwner(), settings.clone().placeholders(edits));
    }

    public String getName() {
        return option == null ? null : option.getName();
    }

    /** The option as it is put in the GUI: its item built with the placeholders, and the actions of its clicks. */
    public GUIOption constructGUIOptionObject() {
        // Null when the layout lacks the option; done() logs that case.
        if (option == null) return null;
        // The item is built from the placeholders as they are now, so setEdits and var must come
        // before done().
        ItemStack item = option.defineVariables(settings);
        if (itemEditor != null) item = itemEditor.apply(item);
        // Taken once, so every click action of this built option gets the same handler. A reusable
        // option gives a copy that keeps this element's placeholders.
        OptionHandler bound = bound();
        Map<ClickType, Runnable> runnables = new EnumMap<>(ClickType.class);
        for (Map.Entry<ClickType, Consumer<OptionHandler>> click : clicks.entrySet()) {
            Consumer<OptionHandler> action = click.getValue();
            // Each action is captured now, so later changes to clicks don't reach this built
            // option.
            runnables.put(click.getKey(), () -> action.accept(bound));
        }
        return option.finalizeWith(item, runnables);
    }

    /** The handler the click actions get. */
    protected OptionHandler bound() {
        return this;
    }

    /** Puts the option with the skin of the player on its head item (unchanged when it's no head, or null). */
    public void pushHead(org.bukkit.OfflinePlayer player) {
        // The editor runs only when the item is built, inside done() below. A null player skips
        // the editor, but the option is still put.
        if (player != null) editItem(item -> {
            if (item.getItemMeta() instanceof org.bukkit.inventory.meta.SkullMeta) {
                item.setItemMeta(org.renvaro.libs.xseries.SkullUtils.applySkin(item.getItemMeta(), player.getUniqueId().toString()));
            }
            return item;
        });
        done();
    }

    /** Puts the option in all its slots. */
    public void done() {
        GUIOption finalized = constructGUIOptionObject();
        if (finalized == null) {
            MessageHandler.sendConsolePluginMessage("&cGUI &e" + gui.getName() + " &chas no option needed by the code; nothing put in its place.");
            return;
        }
        // The same built option object goes into every one of its slots.
        for (int slot : finalized.getSlots()) gui.setOption(slot, finalized);
    }
}
