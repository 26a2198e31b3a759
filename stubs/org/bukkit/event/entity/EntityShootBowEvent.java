// Stand-in for the game server's API (Bukkit): an entity shoots a bow, using up an item (its arrow) unless told not to.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final ItemStack bow;
    private ItemStack consumable;
    private boolean consumeItem = true;
    private boolean cancelled;

    public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, ItemStack consumable) {
        super(shooter);
        this.bow = bow;
        this.consumable = consumable;
    }

    public ItemStack getBow() {return bow;}
    /** The item the shot uses up; null when none. */
    public ItemStack getConsumable() {return consumable;}
    public boolean shouldConsumeItem() {return consumeItem;}
    public void setConsumeItem(boolean consumeItem) {this.consumeItem = consumeItem;}
    @Override public boolean isCancelled() {return cancelled;}
    @Override public void setCancelled(boolean cancel) {this.cancelled = cancel;}

    @Override public HandlerList getHandlers() {return handlers;}
    public static HandlerList getHandlerList() {return handlers;}
}
