package org.renvaro.managers.interrupt;

import org.renvaro.gui.InteractiveGUI;

/**
 * Closes a GUI when what it shows stops being valid; done once the GUI is closed.
 */
public final class GUIProtectionInterrupter implements EventInterruptHandle {
    private final InteractiveGUI gui;
    /**
     * Volatile, since closing and interrupting may happen on different threads.
     */
    private volatile boolean active = true;

    private GUIProtectionInterrupter(InteractiveGUI gui) {
        this.gui = gui;
    }

    public static EventInterruptHandle createWatcher(InteractiveGUI gui) {
        GUIProtectionInterrupter handle = new GUIProtectionInterrupter(gui);
        // Closing the GUI any other way finishes the handle, so the next watch drops it.
        gui.onClose(() -> handle.active = false);
        return handle;
    }

    @Override
    public void interrupt() {
        // A handle closes the inventory at most once while active.
        if (!active) return;
        active = false;
        gui.getOwner().closeInventory();
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
