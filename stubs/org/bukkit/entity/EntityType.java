// Stand-in for the game server's API (Bukkit): the kinds of entities that the plug-in and the stand-in
// server name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ARMOR_STAND, ARROW, ZOMBIE, ITEM, BLOCK_DISPLAY, TEXT_DISPLAY, ITEM_DISPLAY, UNKNOWN
}
