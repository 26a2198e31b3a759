package org.renvaro.constants.group.model.logs;

import org.renvaro.constants.namespace.Namespaced;

/**
 * Builds the empty entries of one kind of audit log, to read saved entries into.
 */
public interface AuditLogProvider extends Namespaced {
    /**
     * The entry it returns is filled by its deserialize.
     */
    AuditLog construct();
}
