package org.renvaro.events.general.ranks;

import java.util.Objects;
import java.util.function.Consumer;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * What a rank change asks for: the group (a kingdom or a nation) whose rank changes, the new rank, who
 * asks, whether the rank hierarchy is checked, and a hook that sees the event before it is fired.
 */
public class PlayerRankChangeContext {
    /**
     * group and newRank never hold null, because the constructor and both setters reject it with a
     * NullPointerException.
     */
    private @NonNull Group group;
    private @NonNull RankIdentifier newRank;
    /**
     * Left null unless set. Only group and newRank are required.
     */
    private @Nullable KingdomPlayer byPlayer;
    /**
     * False by default, so the hierarchy is checked unless a caller turns checks off.
     */
    private boolean ignoreChecks;
    /**
     * Null unless set. It is typed as RankEvent, so one hook can serve any rank event.
     */
    private @Nullable Consumer<RankEvent> eventModifier;

    public PlayerRankChangeContext(@NonNull Group group, @NonNull RankIdentifier newRank) {
        this.group = Objects.requireNonNull(group, "Group cannot be null");
        this.newRank = Objects.requireNonNull(newRank, "New rank cannot be null");
    }

    public @NonNull Group getGroup() {
        return group;
    }

    public void setGroup(@NonNull Group group) {
        this.group = Objects.requireNonNull(group, "Group cannot be null");
    }

    public @NonNull RankIdentifier getNewRank() {
        return newRank;
    }

    public void setNewRank(@NonNull RankIdentifier newRank) {
        this.newRank = Objects.requireNonNull(newRank, "New rank cannot be null");
    }

    public @Nullable KingdomPlayer getByPlayer() {
        return byPlayer;
    }

    public void setByPlayer(@Nullable KingdomPlayer byPlayer) {
        this.byPlayer = byPlayer;
    }

    /**
     * Chaining form of setByPlayer, usable right after the constructor.
     */
    public PlayerRankChangeContext byPlayer(@Nullable KingdomPlayer byPlayer) {
        setByPlayer(byPlayer);
        return this;
    }

    /**
     * Whether the player who asks may give the new rank regardless of their own rank.
     */
    public boolean isIgnoreChecks() {
        return ignoreChecks;
    }

    public void setIgnoreChecks(boolean ignoreChecks) {
        this.ignoreChecks = ignoreChecks;
    }

    public @Nullable Consumer<RankEvent> getEventModifier() {
        return eventModifier;
    }

    /**
     * Runs with the event before it is fired.
     */
    public void setEventModifier(@Nullable Consumer<RankEvent> eventModifier) {
        this.eventModifier = eventModifier;
    }
}
