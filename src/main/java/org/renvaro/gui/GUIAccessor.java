package org.renvaro.gui;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Shortcuts of {@link GUIBuilder}: each prepares a GUI for the player, or gives null when it can't
 * (the player is told).
 */
public final class GUIAccessor {
    /**
     * Only static shortcuts, so the class is never instantiated.
     */
    private GUIAccessor() {}

    public static InteractiveGUI prepare(Player player, GUIPathContainer gui) {
        return prepare(player, gui.getGUIPath());
    }

    public static InteractiveGUI prepare(Player player, String path) {
        return new GUIBuilder(path).forPlayer(player).build();
    }

    public static InteractiveGUI prepare(Player player, GUIPathContainer gui, MessagePlaceholderProvider settings) {
        return prepare(player, gui.getGUIPath(), settings);
    }

    public static InteractiveGUI prepare(Player player, String path, MessagePlaceholderProvider settings) {
        return new GUIBuilder(path).forPlayer(player).withSettings(settings).build();
    }

    /** With the other player as the context of the texts, and the placeholders as key/value pairs. */
    public static InteractiveGUI prepare(Player player, OfflinePlayer context, String path, Object... edits) {
        // The other player becomes the target of the texts, while the window still opens for
        // player.
        return prepare(player, path, new MessagePlaceholderProvider().withContext(context).raws(edits));
    }
}
