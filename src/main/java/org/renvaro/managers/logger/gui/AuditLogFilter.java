package org.renvaro.managers.logger.gui;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A filter of the audit log GUI: which logs it shows.
 */
public interface AuditLogFilter {
    /**
     * True keeps the log. The GUI shows only the logs that every active filter keeps.
     */
    boolean include(AuditLog log);

    /**
     * Adds what the filters GUI shows of the filter.
     */
    void addEdits(MessagePlaceholderProvider provider);
}
