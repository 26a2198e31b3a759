// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), which the game server bundles: reads and writes
// values of a type in any format.
package com.mojang.serialization;

public interface Codec<A> {
    /** Reads a value from the input in the format. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
