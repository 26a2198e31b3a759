package org.renvaro.constants.land;

import org.renvaro.constants.land.abstraction.KingdomBuildingRegistry;
import org.renvaro.constants.namespace.Namespaced;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.managers.land.block.KingdomsBlockBreakContext;
import org.renvaro.managers.land.block.KingdomsBlockInteractContext;
import org.renvaro.managers.land.block.KingdomsBlockPlaceContext;
import org.renvaro.managers.land.block.KingdomsBlockRepairContext;
import org.renvaro.managers.land.block.KingdomsBlockUpgradeContext;

/**
 * Decides what placing, breaking, clicking, upgrading and repairing a kind of kingdom block does.
 * Each method returns the message that refuses the action, or null; the action itself is done by
 * the finalizers it adds to the context. Handlers are registered under their namespace, which is
 * also the key of their data in kingdom items.
 */
public interface KingdomBuildingHandler<T extends KingdomBlock> extends Namespaced {
    /**
     * A non-null message refuses the placing; null lets the context's finalizers run.
     */
    Messenger onPlace(KingdomsBlockPlaceContext<T> context);

    Messenger onBreak(KingdomsBlockBreakContext<T> context);

    Messenger onInteract(KingdomsBlockInteractContext<T> context);

    /**
     * Unless overridden, upgrading is never refused and adds no finalizer, so it does nothing.
     */
    default Messenger onUpgrade(KingdomsBlockUpgradeContext<T> context) {
        return null;
    }

    /**
     * Unless overridden, repairing likewise does nothing.
     */
    default Messenger onRepair(KingdomsBlockRepairContext<T> context) {
        return null;
    }

    /**
     * The styles of the blocks this handler places.
     */
    KingdomBuildingRegistry<?, ?> getRegistry();
}
