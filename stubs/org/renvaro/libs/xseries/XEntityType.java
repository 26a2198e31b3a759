// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): the cross-version entity type
// names, with only the members that the plug-in calls; each matches the server's EntityType of the same name,
// if the server has one.
package org.renvaro.libs.xseries;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public enum XEntityType {
    PLAYER, ARMOR_STAND, ARROW, ZOMBIE, ITEM, BLOCK_DISPLAY, TEXT_DISPLAY, ITEM_DISPLAY,
    IRON_GOLEM, COPPER_GOLEM, SNOW_GOLEM, ALLAY;

    /** The type of the entity. */
    public static XEntityType of(Entity entity) {
        // Throws for entity types not listed here; XSeries lists every entity type.
        return valueOf(entity.getType().name());
    }

    /** The server's entity type of the same name, or null if it has none. */
    public EntityType get() {
        for (EntityType type : EntityType.values()) {
            if (type.name().equals(name())) return type;
        }
        return null;
    }

    /** Whether the server has this entity type. */
    public boolean isSupported() {
        return get() != null;
    }
}
