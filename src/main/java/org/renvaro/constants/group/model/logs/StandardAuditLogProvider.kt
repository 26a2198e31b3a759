/*
 * Pairs a fixed namespace with a factory lambda, and construct calls that lambda each time and
 * returns its result.
 */
package org.renvaro.constants.group.model.logs

import org.renvaro.constants.namespace.Namespace

class StandardAuditLogProvider(
    private val namespace: Namespace,
    private val constructor: () -> AuditLog
) : AuditLogProvider {
    override fun getNamespace(): Namespace {
        return namespace
    }

    override fun construct(): AuditLog {
        return constructor()
    }
}
