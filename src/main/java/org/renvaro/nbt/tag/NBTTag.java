package org.renvaro.nbt.tag;

/**
 * A named-binary-tag value: an immutable wrapper around a plain Java value, except for
 * {@link NBTTagCompound} which holds a mutable map of child tags.
 *
 * @param <T> the Java type of the wrapped value
 */
public abstract class NBTTag<T> {
    public abstract NBTTagType<? extends NBTTag<T>, T> type();

    public abstract T value();

    /**
     * A copy that shares no mutable state with this tag.
     */
    public NBTTag<T> copy() {
        // Value tags are immutable, so sharing the instance is enough; only NBTTagCompound copies.
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Types are the single constants of NBTTagType, so == compares them.
        return o instanceof NBTTag<?> other && type() == other.type() && value().equals(other.value());
    }

    @Override
    public int hashCode() {
        // Uses the value only, which agrees with equals since equal tags have equal values.
        return value().hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value());
    }
}
