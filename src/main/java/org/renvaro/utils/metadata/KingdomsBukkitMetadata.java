/*
 * Wraps one arbitrary object as a Bukkit metadata value whose owning plugin is whatever
 * Kingdoms.get() returns. The typed accessors convert or cast that object on each call, so a
 * stored value of the wrong type fails only when it is read.
 */
package org.renvaro.utils.metadata;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.renvaro.main.Kingdoms;

public class KingdomsBukkitMetadata implements MetadataValue {
    private final Object value;

    /**
     * Protected, so only same-package code and subclasses can create values.
     */
    protected KingdomsBukkitMetadata(Object value) {
        this.value = value;
    }

    @Override public Object value() {return value;}
    /**
     * Unchecked: the caller's target type is not verified here, so a mismatch fails later, where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T> T cast() {return (T) value;}

    public int asInt() {return ((Number) value).intValue();}
    public float asFloat() {return ((Number) value).floatValue();}
    public double asDouble() {return ((Number) value).doubleValue();}
    public long asLong() {return ((Number) value).longValue();}
    public short asShort() {return ((Number) value).shortValue();}
    public byte asByte() {return ((Number) value).byteValue();}
    @Override public boolean asBoolean() {return (Boolean) value;}
    @NotNull @Override public String asString() {return value.toString();}

    @Override public Plugin getOwningPlugin() {
        return Kingdoms.get();
    }

    /**
     * Does nothing, since the value is fixed at construction and no cached state exists to clear.
     */
    @Override public void invalidate() {}
}
