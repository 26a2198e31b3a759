package org.renvaro.constants.stats

import org.renvaro.constants.namespace.Namespace

/**
 * A stat that counts something, raised by [Statistics.inc].
 */
class CountStat(override var value: Long) : AbstractStat() {
    override val namespace: Namespace
        get() = NAMESPACE

    companion object {
        @JvmField
        val NAMESPACE: Namespace = Namespace.kingdoms("COUNT")
    }
}
