/*
 * A mutable long stat stored under the key count in the section it is given; Statistics.inc raises
 * it, and StatRegistry creates it at 0 for this namespace and then fills it through deserialize.
 */
package org.renvaro.constants.stats

import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter

/**
 * A stat that counts something, raised by [Statistics.inc].
 */
class CountStat(override var value: Long) : AbstractStat() {
    override val namespace: Namespace
        get() = NAMESPACE

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        context.dataProvider.setLong("count", value)
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        value = context.dataProvider.asSection().getLong("count")
    }

    companion object {
        /**
         * JvmField lets Java code read CountStat.NAMESPACE as a plain static field.
         */
        @JvmField
        val NAMESPACE: Namespace = Namespace.kingdoms("COUNT")
    }
}
