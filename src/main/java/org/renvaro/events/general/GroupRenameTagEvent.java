/*
 * Describes a pending change of a group's tag, with the player behind it. No copy of the old tag
 * is kept. Listeners may replace newTag or cancel, and the firing code should apply getNewTag as
 * read after the event.
 */
package org.renvaro.events.general;


import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a group's tag changes; listeners may replace the new tag (null removes it) or cancel.
 */
public class GroupRenameTagEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final Group group;
    /**
     * Not final: setNewTag stores any value, null included, with no length or format check.
     */
    private String newTag;
    private final KingdomPlayer player;

    public GroupRenameTagEvent(Group group, String newTag, KingdomPlayer player) {
        this.group = group;
        this.newTag = newTag;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public Group getGroup() {
        return group;
    }

    public String getNewTag() {
        return newTag;
    }

    public void setNewTag(String newTag) {
        this.newTag = newTag;
    }

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * The tag before the change, read from the group.
     */
    public @Nullable String getOldTag() {
        // Reads the group's tag at call time. A listener therefore sees the old tag, but code that
        // calls this after applying the change sees the new one.
        return group.getTag();
    }

}
