// Stand-in for the game server's API (Bukkit): a living entity dies.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityDeathEvent extends EntityEvent {
    private static final HandlerList handlers = new HandlerList();

    /**
     * Accepts any entity, unlike Bukkit; getEntity then throws ClassCastException for non-living
     * ones.
     */
    public EntityDeathEvent(Entity entity) {super(entity);}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}

    private int droppedExp;

    /** The experience the entity drops. */
    public int getDroppedExp() {return droppedExp;}
    public void setDroppedExp(int exp) {this.droppedExp = exp;}

    private final java.util.List<org.bukkit.inventory.ItemStack> drops = new java.util.ArrayList<>();

    /** The items the entity drops; changing the list changes the drops. */
    public java.util.List<org.bukkit.inventory.ItemStack> getDrops() {return drops;}

    /** The entity that died. */
    @Override public org.bukkit.entity.LivingEntity getEntity() {return (org.bukkit.entity.LivingEntity) entity;}
}
