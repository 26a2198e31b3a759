/*
 * Announces that a kingdom has been created, optionally by a player. It is not Cancellable, so
 * listeners can only observe it, and silence() from the base class only records the SILENCED
 * metadata without cancelling anything.
 */
package org.renvaro.events.general;

import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

public class KingdomCreateEvent extends KingdomsEvent implements KingdomOperator, PlayerOperator {
    /**
     * Shared by every instance and returned by both the static getHandlerList and getHandlers.
     */
    private static final HandlerList handlerList = new HandlerList();

    private final Kingdom kingdom;
    private final KingdomPlayer player;

    /**
     * When a player creates a new Kingdom.
     *
     * @param kingdom the created Kingdom
     * @param player  the player who created the kingdom
     */
    public KingdomCreateEvent(Kingdom kingdom, @Nullable KingdomPlayer player) {
        this.kingdom = kingdom;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider provider) {
        // The king's player becomes the message context when the kingdom has an owner; for a
        // kingdom without an owner, null is passed instead.
        provider.withContext(kingdom.hasOwner() ? kingdom.getKing().getPlayer() : null);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public Kingdom getKingdom() {
        return kingdom;
    }

    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }
}
