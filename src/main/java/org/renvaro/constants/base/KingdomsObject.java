package org.renvaro.constants.base;

import java.util.Objects;

import org.renvaro.constants.metadata.KingdomMetadata;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.constants.stats.Statistics;

/**
 * The base of the plugin's stored objects (kingdoms, nations, players, lands, buildings, ...): each carries
 * metadata that other parts attach to it under their namespace.
 */
public abstract class KingdomsObject {
    private final NamespacedMap<KingdomMetadata> metadata = new NamespacedMap<>();
    private Statistics statistics = new Statistics();

    public NamespacedMap<KingdomMetadata> getMetadata() {
        return metadata;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = Objects.requireNonNull(statistics, "Statistics cannot be null");
    }

    /**
     * Whether this object was removed (disbanded, unclaimed, deleted, ...) while something still holds it.
     */
    public abstract boolean hasObjectExpired();
}
