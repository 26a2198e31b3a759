// Stand-in for PlaceholderAPI: an expansion that also answers relational placeholders %rel_<identifier>_<params>%
// between two players.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

public interface Relational {
    String onPlaceholderRequest(Player one, Player two, String identifier);
}
