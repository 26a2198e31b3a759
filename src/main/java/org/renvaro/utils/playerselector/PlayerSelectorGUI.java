package org.renvaro.utils.playerselector;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.OptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.ContextualMessenger;
import org.renvaro.locale.messenger.DefaultedMessenger;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.internal.iterator.ListUtils;

public final class PlayerSelectorGUI {
    /**
     * Opens a GUI which ask the player (user) to select a provider to create.
     * <p>
     * Once the user selects the provider type they want,
     * they will then be redirected to {@link PlayerSelectorProvider#prompt}
     * to make the actual selection.
     * <p>
     * Once the selector is complete, it will be returned in the returned {@link CompletionStage}
     * <p>
     * You can use {@link #buildPlayerSelectorInfo(PlayerSelector)} to get formatted info about a {@link PlayerSelector}
     *
     * @param player the player (user) asking to make a selection
     * @return the stage that will produce the selection
     */
    public static CompletionStage<PlayerSelector> createPlayerSelector(Player player) {
        // Completes with the chosen selector, or with null when the user cancels. Callers must
        // treat null as no selection.
        CompletableFuture<PlayerSelector> future = new CompletableFuture<>();
        InteractiveGUI gui = new GUIBuilder("player-selectors/types")
                .forPlayer(player)
                .build();

        for (PlayerSelectorProvider<?> provider : PlayerSelectorRegistry.INSTANCE.getRegistry().values()) {
            // Each registered provider gets one option, named by its namespace's config option
            // name.
            gui.option(provider.getNamespace().getConfigOptionName())
                    .onNormalClicks(() -> provider.prompt(gui.getOwner())
                            .thenAccept(future::complete)
                    )
                    .done();
        }

        // Cancelling completes with null rather than exceptionally.
        gui.push("cancel", () -> future.complete(null));
        gui.open();

        return future;
    }

    /**
     * Handles shift click behaviors for a grouped gui
     * <ul>
     *     <li><kbd>Shift+Left Click</kbd> Move the element one step closer to the start</li>
     *     <li><kbd>Shift+Right Click</kbd> Move the element one step closer to the end</li>
     *     <li><kbd>Drop Item</kbd> Remove the element and update item</li>
     *     <li><kbd>Left Click</kbd> runs the callback</li>
     * </ul>
     */
    public static <T> void handleGrouped(OptionHandler handler, List<T> list, T current, Runnable callback, Runnable updateItem) {
        // Each shift or drop action changes the given list in place and then calls updateItem to
        // refresh the display. A plain left click runs only the callback.
        handler
                .on(ClickType.SHIFT_LEFT, () -> {
                    ListUtils.moveOneElementCloserToStart(list, current);
                    updateItem.run();
                })
                .on(ClickType.SHIFT_RIGHT, () -> {
                    ListUtils.moveOneElementCloserToEnd(list, current);
                    updateItem.run();
                })
                .on(ClickType.LEFT, callback)
                .on(ClickType.DROP, () -> {
                    // Removes the first element equal to current.
                    list.remove(current);
                    updateItem.run();
                })
                .done();
    }

    /**
     * Falls back to the namespace string when no language entry exists. A null selector yields
     * KingdomsLang.NONE.
     */
    public static Messenger getSelectorName(PlayerSelector selector) {
        if (selector == null) return KingdomsLang.NONE;
        return new LanguageEntryMessenger("player-selectors", selector.getNamespace().getConfigOptionName(), "name")
                .or(() -> new StaticMessenger(selector.getNamespace().asString()));
    }

    public static Messenger buildPlayerSelectorInfo(PlayerSelector selector) {
        return buildPlayerSelectorInfo(selector, "");
    }

    public static Messenger buildPlayerSelectorInfo(PlayerSelector selector, String depth) {
        if (selector == null) return KingdomsLang.NONE;

        DefaultedMessenger messenger = new LanguageEntryMessenger("player-selectors", selector.getNamespace().getConfigOptionName(), "info")
                .or(() -> new StaticMessenger(selector.toString()));
        MessagePlaceholderProvider provider = new MessagePlaceholderProvider()
                .raw("depth", depth + "  ");
        selector.addMessageContextEdits(provider);

        return new ContextualMessenger(messenger, provider);
    }
}
