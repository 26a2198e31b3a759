/*
 * Describes a proposed change of relation between two groups of the same type, which a player may
 * or may not have caused. The constructor checks its inputs. getOldRelation reads the current
 * relation live from the first group, and addMessageContextEdits fills in message placeholders.
 * Listeners may cancel the change directly or through silence().
 */
package org.renvaro.events.general;

import java.util.Objects;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

public class GroupRelationshipChangeEvent extends KingdomsEvent implements Cancellable, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private final Group first, second;
    private final KingdomRelation newRelation;

    private final @Nullable KingdomPlayer player;
    private boolean cancelled;

    public GroupRelationshipChangeEvent(@Nullable KingdomPlayer player, Group first, Group second, KingdomRelation newRelation) {
        this.player = player;
        // The two groups and the new relation are required, so a null here throws
        // NullPointerException at construction; only player may be null.
        this.first = Objects.requireNonNull(first);
        this.second = Objects.requireNonNull(second);
        this.newRelation = Objects.requireNonNull(newRelation);

        // The exact runtime classes must match, so two groups of different subclasses are rejected
        // with IllegalArgumentException even though both are Group.
        if (first.getClass() != second.getClass())
            throw new IllegalArgumentException("Relationship cannot change between two different group types: " + first.getClass().getName() + " - " + second.getClass().getName());
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public KingdomRelation getOldRelation() {
        // Read on each call from first's relations keyed by second's id, so it shows the stored
        // relation only until the change is applied.
        return first.getRelations().get(second.getId());
    }

    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider provider) {
        // The acting player is the message context when there is one; otherwise the first group
        // takes that place. The second group becomes the secondary target, and new_relation is the
        // name of the enum constant.
        if (player != null) provider.withContext(player.getOfflinePlayer());
        else provider.withContext(first);

        provider.setSecondaryTarget(second);
        provider.raw("new_relation", newRelation.name());
    }

    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public Group getFirst() {
        return first;
    }

    public Group getSecond() {
        return second;
    }

    public KingdomRelation getNewRelation() {
        return newRelation;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }
}
