package org.renvaro.constants.stats

/**
 * The base of the stat kinds.
 */
abstract class AbstractStat : Stat {
    /**
     * For example, a CountStat of 5 prints as CountStat[5].
     */
    override fun toString(): String = "${javaClass.simpleName}[$value]"
}
