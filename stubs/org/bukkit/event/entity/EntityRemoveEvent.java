// Stand-in for the game server's API (Bukkit): an entity is removed from its world.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityRemoveEvent extends EntityEvent {
    private static final HandlerList handlers = new HandlerList();

    public EntityRemoveEvent(Entity entity) {super(entity);}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}
}
