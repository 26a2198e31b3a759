// Stand-in for the XSeries library's ActionBar (shaded under org.renvaro.libs.xseries): the stand-in server has no
// action bar, so the text goes to the player as a message.
package org.renvaro.libs.xseries.messages;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ActionBar {
    private ActionBar() {}

    /** Shows the text above the player's hot bar; the plug-in is the one that sends it. */
    public static void sendActionBar(JavaPlugin plugin, Player player, String message) {
        if (message == null || message.isEmpty()) return;
        player.sendMessage(message);
    }
}
