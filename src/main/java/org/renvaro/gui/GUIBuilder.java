package org.renvaro.gui;

import org.bukkit.entity.Player;
import org.renvaro.gui.objects.GUIObject;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.Language;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Makes a GUI from its layout in the player's language (else the default language's).
 */
public final class GUIBuilder {
    private final String path;
    private Player player;
    private MessagePlaceholderProvider settings;

    public GUIBuilder(String path) {
        this.path = path;
    }

    public GUIBuilder(GUIPathContainer gui) {
        this(gui.getGUIPath());
    }

    public GUIBuilder forPlayer(Player player) {
        this.player = player;
        return this;
    }

    /** The placeholders of the GUI; by default only the player as the context. */
    public GUIBuilder withSettings(MessagePlaceholderProvider settings) {
        this.settings = settings;
        return this;
    }

    /** Asks for a GUI shown as an inventory; every GUI made here is one, so the result may be cast to {@link InventoryInteractiveGUI}. */
    public GUIBuilder inventoryGUIOnly() {
        return this;
    }

    /**
     * The GUI; null when no language has its layout, or the layout can't be read: the player is told
     * and the console gets the reason.
     */
    public InteractiveGUI build() {
        // With no player there is no language to read and no one to show the GUI to, so this
        // throws rather than giving null.
        if (player == null) throw new IllegalStateException("No player to build GUI " + path + " for");
        Language language = LanguageManager.localeOf(player);
        GUIObject object = language.getGUIOrDefault(path, true);
        if (object == null) {
            KingdomsLang.GUIS_OPEN_ERROR.sendError(player);
            MessageHandler.sendConsolePluginMessage("&cCould not find GUI &e" + path + " &cin language &e" + language.getLowerCaseName() + " &cor the default language.");
            return null;
        }

        // A provider from the caller is used itself, not a copy. One without a primary target gets
        // the player as its target, and withContext's result is dropped.
        MessagePlaceholderProvider context = settings == null ? new MessagePlaceholderProvider().withContext(player) : settings;
        if (context.getPrimaryTarget() == null) context.withContext(player);
        // The constructor builds the title from the layout, so a layout that can't be read shows
        // up here as a RuntimeException. It then gives the same null and messages as a missing
        // layout.
        try {
            return new InventoryInteractiveGUI(player, object, context);
        } catch (RuntimeException ex) {
            KingdomsLang.GUIS_OPEN_ERROR.sendError(player);
            MessageHandler.sendConsolePluginMessage("&cCould not read GUI &e" + path + "&c: " + ex.getMessage());
            return null;
        }
    }
}
