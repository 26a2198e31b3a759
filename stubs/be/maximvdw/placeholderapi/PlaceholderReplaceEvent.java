// Stand-in for MVdWPlaceholderAPI: a request for the value of a placeholder for a player.
package be.maximvdw.placeholderapi;

import org.bukkit.OfflinePlayer;

public class PlaceholderReplaceEvent {
    private final OfflinePlayer offlinePlayer;
    private final String placeholder;

    public PlaceholderReplaceEvent(OfflinePlayer offlinePlayer, String placeholder) {
        this.offlinePlayer = offlinePlayer;
        this.placeholder = placeholder;
    }

    public OfflinePlayer getOfflinePlayer() {return offlinePlayer;}
    public String getPlaceholder() {return placeholder;}
}
