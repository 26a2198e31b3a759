/*
 * Announces an invasion. It carries the Invasion object and adds its placeholders to messages
 * built for the event, and it exposes no cancel flag.
 */
package org.renvaro.events.invasion;

import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.InvasionOperator;
import org.renvaro.events.KingdomsEvent;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.invasions.Invasion;

public class KingdomInvadeEvent extends KingdomsEvent implements InvasionOperator {
    private static final HandlerList handlerList = new HandlerList();
    private final Invasion invasion;

    public KingdomInvadeEvent(Invasion invasion) {
        this.invasion = invasion;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    /**
     * The base edits go in first and the invasion's own follow, so the provider gets both sets.
     * The invasion is dereferenced here, so it must not be null.
     */
    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider ctx) {
        super.addMessageContextEdits(ctx);
        invasion.addMessageContextEdits(ctx);
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public @NotNull Invasion getInvasion() {
        return invasion;
    }
}
