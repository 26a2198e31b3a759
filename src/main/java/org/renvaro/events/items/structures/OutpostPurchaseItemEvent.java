/*
 * Buys from an outpost, recording the buying player, the outpost as a building of any type and the
 * purchase entry from LogOutpostItemPurchase, with no causing Bukkit event.
 */
package org.renvaro.events.items.structures;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.model.logs.purchases.LogOutpostItemPurchase;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemEvent;

/**
 * A player buying items from an outpost with the kingdom's resource points; cancelling it buys nothing.
 */
public class OutpostPurchaseItemEvent extends KingdomItemEvent<KingdomBuilding<?>> {
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * The purchase record, exposed to listeners through getPurchase; it is set once and never
     * replaced.
     */
    private final LogOutpostItemPurchase.Purchase purchase;

    public OutpostPurchaseItemEvent(KingdomPlayer player, KingdomBuilding<?> outpost, LogOutpostItemPurchase.Purchase purchase) {
        super(null, player, outpost);
        this.purchase = purchase;
    }

    /** The outpost bought from. */
    public KingdomBuilding<?> getItem() {
        // Delegates to getBuilding, giving the outpost a purchase-specific name.
        return getBuilding();
    }

    public LogOutpostItemPurchase.Purchase getPurchase() {
        return purchase;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
