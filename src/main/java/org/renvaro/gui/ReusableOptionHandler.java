package org.renvaro.gui;

import java.util.EnumMap;

import org.bukkit.event.inventory.ClickType;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * An option of several slots that a list fills: each {@link #done()} puts it, as set up since the last
 * one, in the next of its slots, and starts afresh for the next element.
 */
public class ReusableOptionHandler extends OptionHandler {
    /**
     * Index of the next unfilled slot in the option's slot list; it only grows.
     */
    private int next;

    ReusableOptionHandler(InteractiveGUI gui, GUIOption option, MessagePlaceholderProvider settings) {
        super(gui, option, settings);
    }

    /** How many elements fit: the number of the option's slots. */
    public int slotsCount() {
        return option.getSlots().size();
    }

    @Override
    protected OptionHandler bound() {
        // A copy holding this element's placeholders and conversation, since done() replaces this
        // handler's own afterwards.
        OptionHandler bound = new OptionHandler(gui, option, settings);
        bound.conversation = conversation;
        return bound;
    }

    /** Whether a slot of the option is still free for another element. */
    public boolean hasNext() {
        return next < slotsCount();
    }

    /** Puts the element in the next free slot of the option; more elements than slots are dropped. */
    @Override
    public void done() {
        // Past the last slot the element is neither built nor put, but the state below is still
        // reset.
        if (next < slotsCount()) gui.setOption(option.getSlots().get(next++), constructGUIOptionObject());
        // The next element starts from the GUI's placeholders only.
        settings = gui.getSettings().clone();
        clicks = new EnumMap<>(ClickType.class);
        itemEditor = null;
        conversation = null;
    }
}
