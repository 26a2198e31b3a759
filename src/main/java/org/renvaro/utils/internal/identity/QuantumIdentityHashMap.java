package org.renvaro.utils.internal.identity;

import java.util.IdentityHashMap;

/**
 * A map that compares keys by identity ({@code ==}) instead of equals, for keys such as entities
 * whose equality may change or is expensive to compute.
 */
public final class QuantumIdentityHashMap<K, V> extends IdentityHashMap<K, V> {
}
