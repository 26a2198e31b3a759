/*
 * Lets listeners see, change or cancel one of a group's colors, chosen by a namespace key, before
 * it is applied. The proposed color is held here and may be replaced or set to null. The old color
 * is looked up live in the group's color map under that namespace. Because it is Cancellable,
 * silence() from the base class also cancels it.
 */
package org.renvaro.events.general;

import java.awt.Color;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;

public class GroupColorChangeEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    /**
     * Shared by every instance; Bukkit registers listeners through the static getHandlerList.
     */
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private @Nullable Color newColor;

    private final KingdomPlayer player;
    private final Group group;
    /**
     * The key into group.getColors() for the color being changed.
     */
    private final Namespace namespace;

    public GroupColorChangeEvent(@NotNull Group group,
                                 @NotNull Namespace namespace,
                                 @Nullable Color newColor,
                                 KingdomPlayer player) {
        this.group = group;
        this.newColor = newColor;
        this.player = player;
        this.namespace = namespace;
    }

    /**
     * The new color
     *
     * @return the new color
     */
    public @Nullable Color getNewColor() {
        return newColor;
    }

    /**
     * The old color
     *
     * @return the old color
     */
    public @Nullable Color getOldColor() {
        // Looked up on each call rather than stored, so once the firing code has written the new
        // color into the group, this returns the new one.
        return group.getColors().get(namespace);
    }

    /**
     * Set the new color
     *
     * @param newColor the new color
     */
    public void setNewColor(@Nullable Color newColor) {
        this.newColor = newColor;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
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
    public @NonNull KingdomPlayer getPlayer() {
        return player;
    }

    @Override
    public @NonNull Group getGroup() {
        return group;
    }
}
