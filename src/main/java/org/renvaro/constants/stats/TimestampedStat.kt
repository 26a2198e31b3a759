/*
 * Describes a stat tied to a timestamp and an accuracy, with a total and a stat for a given
 * duration.
 */
package org.renvaro.constants.stats

import java.time.Duration

interface TimestampedStat : Stat {
    val timestamp: Long
    val accuracy: Stat.Accuracy
    val total: Stat
    fun getFrom(duration: Duration): Stat
}
