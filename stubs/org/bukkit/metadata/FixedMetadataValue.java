// Stand-in for the game server's API (Bukkit): a metadata value that holds a fixed object.
package org.bukkit.metadata;

import java.lang.ref.WeakReference;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final WeakReference<Plugin> owningPlugin;
    private Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = new WeakReference<>(owningPlugin);
        this.value = value;
    }

    @Override public Object value() {return value;}
    /**
     * Numbers and other objects give false in this stub; Bukkit gives true for a nonzero number or
     * any non-null object.
     */
    @Override public boolean asBoolean() {return value instanceof Boolean ? (Boolean) value : value instanceof String && Boolean.parseBoolean((String) value);}
    @Override public String asString() {return value == null ? "" : value.toString();}
    @Override public Plugin getOwningPlugin() {return owningPlugin.get();}
    /** A fixed value has nothing to compute again; it is kept. */
    @Override public void invalidate() {}
}
