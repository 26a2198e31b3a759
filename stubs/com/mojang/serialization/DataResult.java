// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), which the game server bundles: the result of
// reading or writing with a codec, a value or an error.
package com.mojang.serialization;

public interface DataResult<R> {
    /** The value; throws the error when there is no value. */
    R getOrThrow();
}
