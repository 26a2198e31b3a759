/*
 * Each order holds the comparator it sorts audit logs with.
 */
package org.renvaro.managers.logger.gui;

import java.util.Comparator;

import org.renvaro.constants.group.model.logs.AuditLog;

/**
 * The orders the audit log GUI can list logs in.
 */
public enum SortType {
    TIME_ASCENDING(Comparator.comparingLong(AuditLog::getTime)),
    /**
     * Newest first: the ascending time key, reversed.
     */
    TIME_DESCENDING(Comparator.comparingLong(AuditLog::getTime).reversed()),
    /**
     * By normalized namespace string, so logs of one kind end up side by side.
     */
    TYPE(Comparator.comparing(log -> log.getProvider().getNamespace().asNormalizedString()));

    private final Comparator<AuditLog> comparator;

    SortType(Comparator<AuditLog> comparator) {
        this.comparator = comparator;
    }

    public Comparator<AuditLog> getComparator() {
        return comparator;
    }
}
