// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): messages shown above the hotbar,
// with only the members that the plug-in calls.
package org.renvaro.libs.xseries.messages;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class ActionBar {
    private ActionBar() {}

    /** Shows the (legacy-colored) message above the player's hotbar, on the main thread of the plug-in. */
    public static void sendActionBar(Plugin plugin, Player player, String message) {
        Runnable send = () -> player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
        if (Bukkit.isPrimaryThread()) send.run();
        else Bukkit.getScheduler().runTask(plugin, send);
    }
}
