package org.renvaro.events.general.ranks;

import org.bukkit.event.Cancellable;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.events.KingdomsEvent;

/**
 * Base of the events about a rank of a group. The subclasses that can be cancelled implement
 * {@link Cancellable}; the cancellation state is kept here.
 */
public abstract class RankEvent extends KingdomsEvent implements GroupOperator, PlayerOperator {
    protected Rank rank;
    protected Group group;
    protected KingdomPlayer player;
    /**
     * Kept here for every subclass. Bukkit only treats it as cancellation for subclasses that
     * implement Cancellable.
     */
    private boolean cancelled;

    /**
     * Leaves rank, group and player null. Subclasses using it must set the protected fields
     * themselves.
     */
    protected RankEvent() {
    }

    protected RankEvent(Rank rank, Group group, KingdomPlayer player) {
        this.rank = rank;
        this.group = group;
        this.player = player;
    }

    public Rank getRank() {
        return rank;
    }

    /**
     * Declared nullable because the no-arg constructor can leave it unset.
     */
    @Override
    public @Nullable Group getGroup() {
        return group;
    }

    @Override
    public @Nullable KingdomPlayer getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
