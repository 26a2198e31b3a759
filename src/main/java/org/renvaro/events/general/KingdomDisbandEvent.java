/*
 * Announces that a kingdom is disbanding, together with the reason. Through GroupDisband it is
 * Cancellable, so listeners can stop the disband, and silence() cancels it too.
 * addMessageContextEdits passes the kingdom and the reason to message placeholders.
 */
package org.renvaro.events.general;

import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.KingdomOperator;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * When a Kingdom disbands.
 */
public class KingdomDisbandEvent extends KingdomsEvent implements KingdomOperator, GroupDisband {
    /**
     * Shared by every instance; Bukkit reaches it through the static getHandlerList.
     */
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;

    private final Reason reason;
    private final Kingdom kingdom;

    public KingdomDisbandEvent(Kingdom kingdom, Reason reason) {
        this.kingdom = kingdom;
        this.reason = reason;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider provider) {
        super.addMessageContextEdits(provider);
        // The kingdom becomes the message context, and the reason is given as the name of the enum
        // constant, such as INACTIVITY; a null reason would throw here.
        provider.withContext(kingdom).raw("reason", reason.name());
    }

    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public @NonNull Kingdom getKingdom() {
        return kingdom;
    }

    @Override
    public Reason getReason() {
        return reason;
    }
}
