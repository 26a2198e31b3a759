package org.renvaro.constants.base;

import org.renvaro.constants.metadata.KingdomMetadata;
import org.renvaro.constants.namespace.NamespacedMap;

/**
 * The base of the plugin's stored objects (kingdoms, nations, players, lands, buildings, ...): each carries
 * metadata that other parts attach to it under their namespace.
 */
public abstract class KingdomsObject {
    private final NamespacedMap<KingdomMetadata> metadata = new NamespacedMap<>();

    public NamespacedMap<KingdomMetadata> getMetadata() {
        return metadata;
    }

    /**
     * Whether this object was removed (disbanded, unclaimed, deleted, ...) while something still holds it.
     */
    public abstract boolean hasObjectExpired();
}
