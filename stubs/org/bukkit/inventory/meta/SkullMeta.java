// Stand-in for the game server's API (Bukkit): the meta of a player head item, which may hold a profile.
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
}
