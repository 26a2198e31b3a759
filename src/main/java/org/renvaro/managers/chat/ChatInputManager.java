package org.renvaro.managers.chat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.renvaro.main.Kingdoms;

/**
 * Values asked of players in chat: while a player is asked, each line they type goes to the
 * asking action (on the main thread) instead of the chat, until the action ends the conversation or the
 * player types {@code cancel}.
 */
public final class ChatInputManager implements Listener {
    private static final Map<UUID, Consumer<String>> CONVERSATIONS = new ConcurrentHashMap<>();

    public static boolean isConversing(Player player) {
        return CONVERSATIONS.containsKey(player.getUniqueId());
    }

    public static void startConversation(Player player, Consumer<String> input) {
        CONVERSATIONS.put(player.getUniqueId(), input);
    }

    public static void endConversation(Player player) {
        CONVERSATIONS.remove(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        Consumer<String> input = CONVERSATIONS.get(player.getUniqueId());
        if (input == null) return;
        event.setCancelled(true);
        String line = event.getMessage();
        if (line.trim().equalsIgnoreCase("cancel")) {
            endConversation(player);
            return;
        }
        Kingdoms.taskScheduler().sync().execute(() -> input.accept(line));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        endConversation(event.getPlayer());
    }
}
