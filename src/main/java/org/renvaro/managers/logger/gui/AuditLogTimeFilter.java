/*
 * Lets through the audit logs timed within a closed range and shows the range's ends in the
 * filters GUI.
 */
package org.renvaro.managers.logger.gui;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.time.TimeUtils;

/**
 * Shows only the logs of a span of time, both ends included (milliseconds since the epoch).
 */
public final class AuditLogTimeFilter implements AuditLogFilter {
    private final long from, to;

    public AuditLogTimeFilter(long from, long to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean include(AuditLog log) {
        // Both ends count: with from 1000 and to 2000, a log at 2000 passes and one at 2001 does
        // not.
        return log.getTime() >= from && log.getTime() <= to;
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        provider.raw("filters_time_from", TimeUtils.getDateAndTime(from));
        // An end of Long.MAX_VALUE gives null, so no end date is shown.
        provider.raw("filters_time_to", to == Long.MAX_VALUE ? null : TimeUtils.getDateAndTime(to));
    }
}
