// Stand-in for the game server's API (Bukkit): the kinds of entities that the plug-in and the stand-in
// server name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ARMOR_STAND, ARROW, ZOMBIE, ITEM, BLOCK_DISPLAY, TEXT_DISPLAY, ITEM_DISPLAY, UNKNOWN, WITHER;

    /** The interface of the entities of this kind, or null when the stand-in has none for it. */
    public Class<? extends Entity> getEntityClass() {
        switch (this) {
            case PLAYER: return Player.class;
            case ARMOR_STAND: return ArmorStand.class;
            case ARROW: return Arrow.class;
            case ITEM: return Item.class;
            case BLOCK_DISPLAY: return BlockDisplay.class;
            case TEXT_DISPLAY: return TextDisplay.class;
            case ITEM_DISPLAY: return ItemDisplay.class;
            default: return null;
        }
    }
}
