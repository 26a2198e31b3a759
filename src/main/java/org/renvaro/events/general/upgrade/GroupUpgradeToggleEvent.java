/*
 * Base for events deciding whether a group's upgrade may be switched on or off: it stores the
 * group, the acting player and the target state, and keeps its own cancellation flag. Being
 * abstract with no HandlerList, it leaves the handler list to each concrete subclass.
 */
package org.renvaro.events.general.upgrade;


import org.bukkit.event.Cancellable;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.abstraction.PlayerOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before an upgrade of a group is enabled or disabled (a disabled upgrade keeps its level).
 */
public abstract class GroupUpgradeToggleEvent extends KingdomsEvent implements Cancellable, GroupOperator, PlayerOperator {
    private boolean cancelled;
    private final Group group;
    private final KingdomPlayer player;
    /**
     * The state being switched to: true when enabling, false when disabling.
     */
    private final boolean enabled;

    protected GroupUpgradeToggleEvent(Group group, KingdomPlayer player, boolean enabled) {
        this.group = group;
        this.player = player;
        this.enabled = enabled;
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

    @Override
    public KingdomPlayer getPlayer() {
        return player;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
