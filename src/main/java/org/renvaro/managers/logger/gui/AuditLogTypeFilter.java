/*
 * Lets through the audit logs of one kind, compared by namespace, and shows that kind's config
 * option name in the filters GUI.
 */
package org.renvaro.managers.logger.gui;

import java.util.Objects;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Shows only the logs of one kind.
 */
public final class AuditLogTypeFilter implements AuditLogFilter {
    private final AuditLogProvider type;

    public AuditLogTypeFilter(AuditLogProvider type) {
        this.type = Objects.requireNonNull(type);
    }

    public AuditLogProvider getType() {
        return type;
    }

    @Override
    public boolean include(AuditLog log) {
        // The namespaces are compared with equals rather than the provider objects, so another
        // provider instance with the same namespace still matches.
        return log.getProvider().getNamespace().equals(type.getNamespace());
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        provider.raw("filters_type", type.getNamespace().getConfigOptionName());
    }
}
