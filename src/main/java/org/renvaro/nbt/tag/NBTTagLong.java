/*
 * Holds one long as an immutable tag whose type is LONG, built only through of.
 */
package org.renvaro.nbt.tag;

import java.util.Objects;

public final class NBTTagLong extends NBTTag<Long> {
    private final Long value;

    private NBTTagLong(Long value) {
        // A null value throws here, so value() never yields null and the tag always carries a
        // number.
        this.value = Objects.requireNonNull(value);
    }

    public static NBTTagLong of(Long value) {
        return new NBTTagLong(value);
    }

    @Override
    public NBTTagType<NBTTagLong, Long> type() {
        return NBTTagType.LONG;
    }

    @Override
    public Long value() {
        return value;
    }
}
