package org.renvaro.locale.compiler.placeholders

import java.time.temporal.ChronoUnit
import org.renvaro.managers.Masswar

/**
 * Milliseconds until the running masswar stops, or until the next one starts.
 */
val MasswarTimeLeft: (KingdomsPlaceholderTranslationContext) -> Any? = { context ->
    if (Masswar.getInstance().isRunning) {
        // Both branches yield milliseconds, so a template can format the value the same way
        // whether a masswar is running or not.
        Masswar.getInstance().timeLeftUntilStop.toMillis()
    } else {
        // Counts down to the next scheduled check, which is where the next masswar would start.
        Masswar.getInstance().untilNextChecks(ChronoUnit.MILLIS)
    }
}
