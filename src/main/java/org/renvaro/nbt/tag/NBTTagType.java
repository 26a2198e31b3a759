package org.renvaro.nbt.tag;

import java.util.Map;

/**
 * The kinds of tags, each tying a tag class to the Java type of its value.
 */
public final class NBTTagType<T extends NBTTag<V>, V> {
    /**
     * One instance per kind; the private constructor keeps it so, which lets tags compare types
     * with ==.
     */
    public static final NBTTagType<NBTTagInt, Integer> INT = new NBTTagType<>("INT", NBTTagInt.class);
    public static final NBTTagType<NBTTagLong, Long> LONG = new NBTTagType<>("LONG", NBTTagLong.class);
    public static final NBTTagType<NBTTagString, String> STRING = new NBTTagType<>("STRING", NBTTagString.class);
    public static final NBTTagType<NBTTagCompound, Map<String, NBTTag<?>>> COMPOUND = new NBTTagType<>("COMPOUND", NBTTagCompound.class);

    private final String name;
    private final Class<T> tagClass;

    private NBTTagType(String name, Class<T> tagClass) {
        this.name = name;
        this.tagClass = tagClass;
    }

    /**
     * The tag cast to this type, or null when it is of another type.
     */
    public T cast(NBTTag<?> tag) {
        // isInstance is false for null, so a null tag gives null too.
        return tagClass.isInstance(tag) ? tagClass.cast(tag) : null;
    }

    @Override
    public String toString() {
        // The kind's name, for messages.
        return name;
    }
}
