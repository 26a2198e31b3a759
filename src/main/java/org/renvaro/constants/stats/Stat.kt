package org.renvaro.constants.stats

import org.renvaro.constants.namespace.Namespace

/**
 * A recorded statistic of a kingdom or another object, such as the number of members that ever
 * joined it. Its namespace names its kind.
 */
interface Stat {
    val namespace: Namespace
    val value: Any

    /**
     * How finely a stat tracked over time keeps its history.
     */
    enum class Accuracy {
        SECONDS, MINUTES, HOURS, DAYS, WEEKS, MONTHS, YEARS
    }
}
