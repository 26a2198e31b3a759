/*
 * Describes a pending teleport of a player to a group's home or nexus. The group, the player and
 * the kind of target stay fixed, while listeners may replace the target location. The firing code
 * should teleport to getLocation as read after the event, or not at all when the event is
 * cancelled.
 */
package org.renvaro.events.general;


import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.abstraction.GroupOperator;
import org.renvaro.constants.group.Group;
import org.renvaro.events.KingdomsEvent;

/**
 * Fired before a player teleports to a group's home or nexus; listeners may change where to or cancel.
 */
public class GroupHomeTeleportEvent extends KingdomsEvent implements Cancellable, GroupOperator {
    private static final HandlerList handlerList = new HandlerList();
    private boolean cancelled;
    private final Group group;
    private final Player teleporter;
    /**
     * Not final: setLocation stores any value without checks, including null or a location in
     * another world.
     */
    private Location location;
    private final LocationType locationType;

    public GroupHomeTeleportEvent(Group group, Player teleporter, Location location, LocationType locationType) {
        this.group = group;
        this.teleporter = teleporter;
        this.location = location;
        this.locationType = locationType;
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

    public Player getTeleporter() {
        return teleporter;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Tells listeners whether the location came from the home or the nexus. It stays fixed even if
     * a listener moves the target.
     */
    public LocationType getLocationType() {
        return locationType;
    }

    /**
     * Where the player is teleported to.
     */
    public enum LocationType {
        HOME, NEXUS
    }

}
