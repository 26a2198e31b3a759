// Stand-in for the game server's API (Bukkit): the kinds of entities that the plug-in and the stand-in
// server name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ARMOR_STAND, ARROW, ZOMBIE, ITEM, BLOCK_DISPLAY, TEXT_DISPLAY, ITEM_DISPLAY, UNKNOWN;

    /** The interface of the entities of this type, or null for types the stand-in has no interface for. */
    public Class<? extends Entity> getEntityClass() {
        return switch (this) {
            case PLAYER -> Player.class;
            case ARMOR_STAND -> ArmorStand.class;
            case ARROW -> Arrow.class;
            case ITEM -> Item.class;
            case BLOCK_DISPLAY -> BlockDisplay.class;
            case TEXT_DISPLAY -> TextDisplay.class;
            case ITEM_DISPLAY -> ItemDisplay.class;
            default -> null;
        };
    }
}
