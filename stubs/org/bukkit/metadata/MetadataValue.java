// Stand-in for the game server's API (Bukkit): a value that a plug-in attached to a metadatable object.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    boolean asBoolean();
    String asString();
    Plugin getOwningPlugin();
    void invalidate();
}
