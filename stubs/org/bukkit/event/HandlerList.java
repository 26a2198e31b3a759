// Stand-in for the game server's API (Bukkit): the handler list that each event class declares; the stand-in
// server's plugin manager keeps the registered handlers itself.
package org.bukkit.event;

public class HandlerList {
    /** Takes the listener's handlers out of every event. */
    public static void unregisterAll(Listener listener) {
        ((standin.server.StandInPluginManager) org.bukkit.Bukkit.getServer().getPluginManager()).unregisterListener(listener);
    }
}
