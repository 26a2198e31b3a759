// Stand-in for the game server's API (Bukkit): an event about an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event {
    protected Entity entity;

    public EntityEvent(Entity what) {this.entity = what;}

    public Entity getEntity() {return entity;}

    public org.bukkit.entity.EntityType getEntityType() {return entity.getType();}
}
