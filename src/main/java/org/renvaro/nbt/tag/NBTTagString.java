/*
 * Holds one string as an immutable tag whose type is STRING, built only through of.
 */
package org.renvaro.nbt.tag;

import java.util.Objects;

public final class NBTTagString extends NBTTag<String> {
    private final String value;

    private NBTTagString(String value) {
        // A null value throws here, so value() never yields null, though an empty string is
        // accepted.
        this.value = Objects.requireNonNull(value);
    }

    public static NBTTagString of(String value) {
        return new NBTTagString(value);
    }

    @Override
    public NBTTagType<NBTTagString, String> type() {
        return NBTTagType.STRING;
    }

    @Override
    public String value() {
        return value;
    }
}
