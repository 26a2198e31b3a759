package org.renvaro.constants.group;

import java.util.Objects;

import org.bukkit.inventory.Inventory;

/**
 * A kingdom's nexus chest: the inventory its members share.
 */
public class KingdomsInventory {
    private final Inventory original;

    /**
     * Fails at once on a null inventory, so getOriginal never returns null.
     */
    public KingdomsInventory(Inventory original) {
        this.original = Objects.requireNonNull(original, "Inventory cannot be null");
    }

    /** The chest's inventory itself. */
    public Inventory getOriginal() {
        return original;
    }
}
