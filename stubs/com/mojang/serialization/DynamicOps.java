// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), which the game server bundles: a format that
// codecs read and write, such as JSON.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
