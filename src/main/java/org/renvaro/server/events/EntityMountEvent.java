package org.renvaro.server.events;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * An entity is about to mount another, e.g. a boat or a horse. Cancelling it keeps the entity off.
 */
public class EntityMountEvent extends Event implements Cancellable {
    /**
     * Bukkit finds listeners through the static getHandlerList, so it and getHandlers must return
     * this one list.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity entity;
    /**
     * Starts false, so the event goes ahead unless a listener cancels it.
     */
    private boolean cancelled;

    public EntityMountEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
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
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
