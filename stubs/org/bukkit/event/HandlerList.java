// Stand-in for the game server's API (Bukkit): the handler list that each event class declares; the stand-in
// server's plugin manager keeps the registered handlers itself.
package org.bukkit.event;

public class HandlerList {
}
