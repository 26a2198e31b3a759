// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): cross-version entity type names,
// with only the members that the plug-in calls; each matches the server's EntityType of the same name.
package org.renvaro.libs.xseries;

import org.bukkit.entity.Entity;

public enum XEntityType {
    ALLAY, ARMOR_STAND, IRON_GOLEM, SNOW_GOLEM, COPPER_GOLEM, ZOMBIE, PLAYER, ARROW, ITEM,
    BLOCK_DISPLAY, TEXT_DISPLAY, ITEM_DISPLAY;

    /** The type of the entity, or null when it has none here. */
    public static XEntityType of(Entity entity) {
        try {
            return valueOf(entity.getType().name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
