package org.renvaro.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.renvaro.gui.objects.GUIObject;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.chat.ChatInputManager;
import org.renvaro.utils.config.ConfigSection;

/**
 * A GUI that a player has open, or is about to: its layout ({@link GUIObject}), the placeholders its
 * texts are built with, and the options the code sets up with {@link #option(String)} and
 * {@link #push(String, Runnable)}. Options the code doesn't set up are put as they are when it opens.
 * While it is open it is registered in {@link InteractiveGUIManager}, which hands it the clicks.
 */
public abstract class InteractiveGUI {
    protected final Player owner;
    protected final GUIObject object;
    protected MessagePlaceholderProvider settings;
    /**
     * Names of the options already put; setRemainingOptions and getRemainingOptions skip them.
     */
    private final Set<String> doneOptions = new HashSet<>();
    /**
     * Names handed out through getReusableOption; setRemainingOptions never puts these, since a
     * list fills their slots.
     */
    private final Set<String> reusedOptions = new HashSet<>();
    private final List<Runnable> onClose = new ArrayList<>();
    /** The chat conversations of the options pushed with one, by option name. */
    private final Map<String, Consumer<String>> conversations = new HashMap<>();
    /** Set while the GUI's window opens in place of another window; the closing of that one isn't this GUI's. */
    private boolean opening;
    private boolean open;

    protected InteractiveGUI(Player owner, GUIObject object, MessagePlaceholderProvider settings) {
        this.owner = owner;
        this.object = object;
        this.settings = settings;
    }

    /** The path of the GUI's layout. */
    public String getName() {
        return object.getName();
    }

    public Player getOwner() {
        return owner;
    }

    /** The whole layout. */
    public ConfigSection getConfig() {
        return object.getConfig();
    }

    public ConfigSection getOptionsSection() {
        return object.getConfig().getSection("options");
    }

    public MessagePlaceholderProvider getSettings() {
        return settings;
    }

    public MessagePlaceholderProvider getMessageContext() {
        return settings;
    }

    public void setMessageContext(MessagePlaceholderProvider settings) {
        this.settings = settings;
    }

    /** The handler of the option; see {@link OptionHandler} for an option the layout lacks. */
    public OptionHandler option(String name) {
        // Each handler gets its own clone of the placeholders, so edits made for one option don't
        // reach the others or the GUI.
        return new OptionHandler(this, object.getOptions().get(name), settings.clone());
    }

    /** The handler of an option that a list fills one slot at a time; null when the layout lacks it. */
    public ReusableOptionHandler getReusableOption(String name) {
        GUIOption option = object.getOptions().get(name);
        if (option == null) return null;
        // Recorded only when the layout has the option.
        reusedOptions.add(name);
        return new ReusableOptionHandler(this, option, settings.clone());
    }

    /** The options of the category, each with its handler. */
    public List<OptionCategory> getOptions(String category) {
        List<OptionCategory> options = new ArrayList<>();
        for (GUIOption option : object.getOptions().values()) {
            if (category.equals(option.getCategory())) options.add(new OptionCategory(option.getName(), option(option.getName())));
        }
        return options;
    }

    /** The names of the options of the category that aren't set up yet. */
    public List<String> getRemainingOptions(String category) {
        List<String> names = new ArrayList<>();
        for (GUIOption option : object.getOptions().values()) {
            if (category.equals(option.getCategory()) && !doneOptions.contains(option.getName())) names.add(option.getName());
        }
        return names;
    }

    /** Sets up the option so that a left or right click runs the action. */
    public InteractiveGUI push(String option, Runnable action) {
        option(option).onNormalClicks(action).done();
        return this;
    }

    /**
     * Sets up the option so that a click runs the action, and keeps the conversation that
     * {@link #startConversation(String)} starts for it.
     */
    public InteractiveGUI push(String option, Runnable action, Consumer<String> conversation) {
        // Stored before the push, and replaces any conversation the option had.
        conversations.put(option, conversation);
        return push(option, action);
    }

    /** Sets up the option so that a left or right click runs the action, with placeholders of its own (key/value pairs). */
    public InteractiveGUI push(String option, Runnable action, Object... edits) {
        option(option).setEdits(edits).onNormalClicks(action).done();
        return this;
    }

    /** Runs when the GUI is closed for good (not when it gives its place to another window). */
    public void onClose(Runnable action) {
        onClose.add(action);
    }

    /** Puts the option in the slot. */
    protected void setOption(int slot, GUIOption option) {
        // Only the name is recorded here and the slot is not used; subclasses put the item.
        doneOptions.add(option.getName());
    }

    /** Puts each option that isn't set up yet, and isn't filled by a list, as the layout has it. */
    public void setRemainingOptions() {
        for (GUIOption option : object.getOptions().values()) {
            // Each option is put through its own handler with no actions, so it shows the layout's
            // item.
            if (!doneOptions.contains(option.getName()) && !reusedOptions.contains(option.getName())) option(option.getName()).done();
        }
    }

    /** Takes every option out. */
    public void resetOptions() {
        // Only which options were put is forgotten; the conversations and close actions stay.
        doneOptions.clear();
        reusedOptions.clear();
    }

    /** Shows the GUI's window to its owner; the options not set up yet are put first. */
    public final void open() {
        open(true, true);
    }

    /**
     * Shows the GUI's window to its owner.
     *
     * @param setRemainingOptions whether the options not set up yet are put first (not for a window whose items are
     *                            put by hand, such as another player's inventory).
     * @param playSound           whether the layout's sound is played.
     */
    public final void open(boolean setRemainingOptions, boolean playSound) {
        // The remaining options are put before the window is shown, so it opens with all its
        // items.
        if (setRemainingOptions) setRemainingOptions();
        this.playSound = playSound;
        // The owner's earlier GUI is replaced and its close actions run now. Opening the same GUI
        // again runs none.
        InteractiveGUI previous = InteractiveGUIManager.GUIS.put(owner.getEntityId(), this);
        if (previous != null && previous != this) previous.handleClosing();
        // Set only while show() runs: a close event fired meanwhile belongs to the window being
        // replaced. finally clears the flag even when show() throws.
        opening = true;
        try {
            show();
        } finally {
            opening = false;
        }
    }

    /**
     * Kept from the last open call and read by performOpenActions; an open() call sets it back to
     * true.
     */
    private boolean playSound = true;

    /** Shows the window (the registration is done). */
    protected abstract void show();

    /** Closes the GUI's window when it is open. */
    public void close() {
        // During a conversation the GUI is kept but its window is not open, so nothing is closed.
        if (open) owner.closeInventory();
    }

    /** Closes the window but keeps the GUI, and hands the lines the owner types in chat to the action. */
    void startConversation(Consumer<String> input) {
        startConversation(input, true);
    }

    private void startConversation(Consumer<String> input, boolean closeWindow) {
        ChatInputManager.startConversation(owner, input);
        // open is cleared before closeInventory, so the close that follows already finds the GUI
        // not open. With closeWindow false, the window and the flag stay as they are.
        if (open && closeWindow) {
            open = false;
            owner.closeInventory();
        }
    }

    /** Starts the conversation pushed with the option ({@link #push(String, Runnable, Consumer)}). */
    public void startConversation(String option) {
        startConversation(option, true);
    }

    /**
     * @param closeWindow whether the window is closed while the owner types; if not, it stays open until the owner
     *                    closes it.
     */
    public void startConversation(String option, boolean closeWindow) {
        Consumer<String> conversation = conversations.get(option);
        // An option pushed without a conversation has none to start.
        if (conversation == null) throw new IllegalStateException("No conversation set for option " + option + " of GUI " + getName());
        startConversation(conversation, closeWindow);
    }

    /** Ends the chat conversation; the GUI is then closed for good unless it was opened again. */
    public void endConversation() {
        ChatInputManager.endConversation(owner);
        // remove(key, value) succeeds only while this GUI is still the owner's registered one. If
        // another GUI took its place, or this one was opened again, its close actions don't run
        // here.
        if (!open && InteractiveGUIManager.GUIS.remove(owner.getEntityId(), this)) handleClosing();
    }

    /** The window has opened: the layout's sound is played. */
    protected void performOpenActions() {
        // open is set whether or not the sound plays.
        open = true;
        XSound.Record sound = object.getSound();
        if (sound != null && playSound) sound.soundPlayer().forPlayers(owner).play();
    }

    /** Runs the actions of {@link #onClose(Runnable)}. */
    protected void handleClosing() {
        // The actions stay registered after running, so each call runs them all again.
        for (Runnable action : onClose) action.run();
    }

    /** The window was closed. */
    protected void onCloseEvent() {
        // A close event during opening belongs to the replaced window, so open is left as it is.
        if (!opening) open = false;
    }

    /** Whether the window closing now gives its place to this GUI, which stays registered. */
    protected boolean wasSwitched() {
        // Gives the same flag as wasRefreshed.
        return opening;
    }

    /** Whether this GUI is opening again in place of a window, so that closing that one doesn't close it. */
    protected boolean wasRefreshed() {
        return opening;
    }

    /** The options put, by slot. */
    public abstract Map<Integer, GUIOption> getOptions();
}
