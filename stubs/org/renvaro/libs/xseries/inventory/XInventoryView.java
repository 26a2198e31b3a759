// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): an inventory window, the same on
// servers where InventoryView is a class and where it is an interface.
package org.renvaro.libs.xseries.inventory;

import java.util.Objects;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public final class XInventoryView {
    private final InventoryView view;

    private XInventoryView(InventoryView view) {this.view = Objects.requireNonNull(view);}

    public static XInventoryView of(InventoryView view) {return new XInventoryView(view);}

    /** The player who sees the window. */
    public HumanEntity getPlayer() {return view.getPlayer();}
}
