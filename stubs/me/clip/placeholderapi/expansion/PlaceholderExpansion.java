// Stand-in for PlaceholderAPI (me.clip.placeholderapi): an expansion that answers the placeholders
// %<identifier>_<params>% once registered.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean canRegister() {return true;}
    public boolean persist() {return false;}

    /** The value of %identifier_params% for the player, or null when unknown. */
    public String onRequest(OfflinePlayer player, String params) {return null;}

    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }
}
