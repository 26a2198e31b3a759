package org.renvaro.nbt.tag;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A mutable map of named child tags.
 */
public final class NBTTagCompound extends NBTTag<Map<String, NBTTag<?>>> {
    private final Map<String, NBTTag<?>> value;

    private NBTTagCompound(Map<String, NBTTag<?>> value) {
        this.value = value;
    }

    public static NBTTagCompound empty() {
        return new NBTTagCompound(new LinkedHashMap<>());
    }

    @Override
    public NBTTagType<NBTTagCompound, Map<String, NBTTag<?>>> type() {
        return NBTTagType.COMPOUND;
    }

    /**
     * The live map of children: changes to it change this compound.
     */
    @Override
    public Map<String, NBTTag<?>> value() {
        return value;
    }

    /**
     * A deep copy: child compounds are copied too.
     */
    @Override
    public NBTTagCompound copy() {
        NBTTagCompound copy = empty();
        value.forEach((k, v) -> copy.value.put(k, v.copy()));
        return copy;
    }

    public boolean has(String key) {
        return value.containsKey(key);
    }

    public void set(String key, NBTTag<?> tag) {
        if (tag == null) value.remove(key);
        else value.put(key, tag);
    }

    public NBTTag<?> remove(String key) {
        return value.remove(key);
    }

    /**
     * The child tag under the key when it is of the given type, otherwise null.
     */
    public <T extends NBTTag<V>, V> T tryGetTag(String key, NBTTagType<T, V> type) {
        NBTTag<?> tag = value.get(key);
        return tag == null ? null : type.cast(tag);
    }

    /**
     * The value of the child tag under the key when it is of the given type, otherwise null.
     */
    public <T extends NBTTag<V>, V> V get(String key, NBTTagType<T, V> type) {
        T tag = tryGetTag(key, type);
        return tag == null ? null : tag.value();
    }

    public NBTTagCompound getCompound(String key) {
        return tryGetTag(key, NBTTagType.COMPOUND);
    }

    public String getString(String key) {
        return get(key, NBTTagType.STRING);
    }

    /**
     * A live view of one child: reads fall back to the default value while the child is absent or
     * of another type.
     *
     * @param writeDefault whether the default tag is stored at once when the child is absent.
     */
    public <T extends NBTTag<V>, V> PropertyRef<V> createReference(String key, T defaultTag, boolean writeDefault) {
        @SuppressWarnings("unchecked")
        NBTTagType<T, V> type = (NBTTagType<T, V>) defaultTag.type();
        if (writeDefault && type.cast(value.get(key)) == null) value.put(key, defaultTag);
        return new PropertyRef<>(key, type, defaultTag.value());
    }

    public final class PropertyRef<V> {
        private final String key;
        private final NBTTagType<? extends NBTTag<V>, V> type;
        private final V defaultValue;

        private PropertyRef(String key, NBTTagType<? extends NBTTag<V>, V> type, V defaultValue) {
            this.key = key;
            this.type = type;
            this.defaultValue = defaultValue;
        }

        public boolean isSet() {
            return type.cast(value.get(key)) != null;
        }

        public V get() {
            NBTTag<V> tag = type.cast(value.get(key));
            return tag == null ? defaultValue : tag.value();
        }

        /**
         * Null removes the child.
         */
        public void set(V newValue) {
            if (newValue == null) value.remove(key);
            else value.put(key, wrap(newValue));
        }
    }

    @SuppressWarnings("unchecked")
    private static NBTTag<?> wrap(Object value) {
        if (value instanceof Integer i) return NBTTagInt.of(i);
        if (value instanceof Map<?, ?> children) return new NBTTagCompound((Map<String, NBTTag<?>>) children);
        if (value instanceof Long l) return NBTTagLong.of(l);
        if (value instanceof String s) return NBTTagString.of(s);
        throw new IllegalArgumentException("Unsupported NBT value: " + value.getClass());
    }
}
