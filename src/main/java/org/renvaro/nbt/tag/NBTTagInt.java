/*
 * Holds one int as an immutable tag whose type is INT, built only through of.
 */
package org.renvaro.nbt.tag;

import java.util.Objects;

public final class NBTTagInt extends NBTTag<Integer> {
    private final Integer value;

    private NBTTagInt(Integer value) {
        // A null value throws here, so value() never yields null and the tag always carries a
        // number.
        this.value = Objects.requireNonNull(value);
    }

    public static NBTTagInt of(Integer value) {
        return new NBTTagInt(value);
    }

    @Override
    public NBTTagType<NBTTagInt, Integer> type() {
        return NBTTagType.INT;
    }

    @Override
    public Integer value() {
        return value;
    }
}
