package org.renvaro.managers.chat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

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
    /**
     * A concurrent map, because chat events arrive off the main thread while conversations are
     * started and ended elsewhere. There is one action per player, and starting again replaces it.
     */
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

    /**
     * LOWEST runs before other listeners. Cancelling here keeps the answer out of the chat.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        Consumer<String> input = CONVERSATIONS.get(player.getUniqueId());
        if (input == null) return;
        event.setCancelled(true);
        String line = event.getMessage();
        // Any case and surrounding spaces match. The action is not called, so a stage from
        // awaitInput stays incomplete.
        if (line.trim().equalsIgnoreCase("cancel")) {
            endConversation(player);
            return;
        }
        // The action runs on the main thread. The conversation stays open here; ending it is up to
        // the action.
        Kingdoms.taskScheduler().sync().execute(() -> input.accept(line));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        endConversation(event.getPlayer());
    }

    /**
     * Asks the player for one line: the line is given to {@code reader} (on the main thread) and the stage
     * completes with its result, which may be null when the line was not accepted. The conversation ends
     * with that line.
     */
    public static <T> CompletionStage<T> awaitInput(Player player, Function<String, T> reader) {
        CompletableFuture<T> future = new CompletableFuture<>();
        startConversation(player, line -> {
            // It ends before the reader runs, so a reader that starts a new conversation keeps it
            // instead of having it removed afterwards.
            endConversation(player);
            try {
                future.complete(reader.apply(line));
            } catch (Throwable ex) {
                future.completeExceptionally(ex);
            }
        });
        return future;
    }
}
