package org.renvaro.managers.fsck

import org.renvaro.constants.land.Land

/**
 * An external health check handler that also checks claimed lands, in the chunk passes of
 * `/k admin fsck`.
 */
abstract class ChunkHealthCheckupHandler : HealthCheckupHandler() {
    /**
     * Whether the land has anything for this handler to check; lands that no handler needs (and
     * that have no buildings or protection signs) are not loaded.
     */
    abstract fun needsToHandleLand(processor: HealthCheckupProcessor, land: Land): Boolean

    /**
     * Checks one land during a chunk pass of the fsck command.
     */
    abstract fun handle(processor: HealthCheckupProcessor, land: Land)
}
