package org.renvaro.constants.base;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.function.Function;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.metadata.KingdomMetadata;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.constants.stats.Statistics;

/**
 * The base of the plugin's stored objects (kingdoms, nations, players, lands, buildings, ...): each carries
 * metadata that other parts attach to it under their namespace.
 */
public abstract class KingdomsObject {
    /**
     * Final: the metadata map is never replaced, only changed in place.
     */
    private final NamespacedMap<KingdomMetadata> metadata = new NamespacedMap<>();
    private Statistics statistics = new Statistics();
    private LinkedList<AuditLog> logs = new LinkedList<>();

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

    /**
     * The audit logs, oldest first.
     */
    public LinkedList<AuditLog> getLogs() {
        return logs;
    }

    public void setLogs(LinkedList<AuditLog> logs) {
        // The list itself is kept, not a copy, so later changes to it show in this object's logs.
        this.logs = Objects.requireNonNull(logs, "Logs cannot be null");
    }

    /**
     * Adds the log as the newest one.
     */
    public void log(AuditLog log) {
        logs.addLast(Objects.requireNonNull(log, "Cannot add a null log"));
    }

    /**
     * The newest log of the given type, or null if there's none.
     */
    public <T extends AuditLog> T getNewestLog(Class<T> type) {
        return getNewestLog(type, log -> log);
    }

    /**
     * The first non-null value that the function gives for the logs of the given type, from the newest.
     */
    public <T extends AuditLog, R> R getNewestLog(Class<T> type, Function<T, R> function) {
        // Walks from the newest log back, so the first match is the most recent one.
        for (Iterator<AuditLog> iterator = logs.descendingIterator(); iterator.hasNext(); ) {
            AuditLog log = iterator.next();
            if (!type.isInstance(log)) continue;
            R result = function.apply(type.cast(log));
            // A null result means keep looking, so the function can't give null as an answer; null
            // comes back only when no log of the type gave a value.
            if (result != null) return result;
        }
        return null;
    }
}
