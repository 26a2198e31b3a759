/*
 * Base for cancellable plugin events tied to a kingdom item, the acting player and the platform
 * event that triggered them. Cancelling this event also cancels that platform event when it is
 * cancellable. Its message context adds the player and nests the item's edits under the child key
 * "item".
 */
package org.renvaro.events.items;

import java.util.Objects;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.renvaro.abstraction.KingdomItemOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

public abstract class KingdomItemEmbeddedEvent<I extends KingdomItem<?>> extends KingdomsEvent implements Cancellable, KingdomItemOperator, PlayerOperator {
    private final KingdomPlayer player;
    private final @NonNull I kingdomItem;
    private final Event bukkitEvent;
    private boolean cancelled;

    public KingdomItemEmbeddedEvent(Event bukkitEvent, KingdomPlayer player, I item) {
        this.bukkitEvent = bukkitEvent;
        this.player = player;
        // Only the item is checked here: a null item throws at construction with this message,
        // while the player and the platform event are stored as given.
        this.kingdomItem = Objects.requireNonNull(item, "Kingdom item cannot be null");
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider builder) {
        super.addMessageContextEdits(builder);

        // The player is dereferenced here, so message building expects a non-null player.
        builder.withContext(this.player.getOfflinePlayer());
        builder.addChild("item", kingdomItem.getEdits());
    }

    @Override
    public @NonNull I getKingdomItem() {
        return this.kingdomItem;
    }

    public Event getBukkitEvent() {
        return bukkitEvent;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        // When the platform event is not cancellable, only this event's own flag changes.
        if (this.bukkitEvent instanceof Cancellable) {
            ((Cancellable) this.bukkitEvent).setCancelled(cancelled);
        }
    }
}
