/*
 * Maps namespaces to selector providers in one shared instance, and rebuilds stored selectors. A
 * stored selector names its type with a "namespace" string. That string picks the provider, whose
 * construct gives an empty selector that then reads its own fields.
 */
package org.renvaro.utils.playerselector

import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.namespace.NamespacedRegistry
import org.renvaro.data.database.dataprovider.SectionableDataGetter

class PlayerSelectorRegistry : NamespacedRegistry<PlayerSelectorProvider<out PlayerSelector>>() {

    companion object {
        @JvmField
        val INSTANCE = PlayerSelectorRegistry()

        @JvmStatic
        fun registerDefaults() {
            INSTANCE.register(PlayerSelectorByUsername.PROVIDER)
            INSTANCE.register(PlayerSelectorByRank.PROVIDER)
            INSTANCE.register(PlayerSelectorByKingdom.PROVIDER)
            INSTANCE.register(PlayerSelectorByNation.PROVIDER)
            INSTANCE.register(PlayerSelectorByRelation.PROVIDER)
            INSTANCE.register(PlayerSelectorUnion.PROVIDER)
        }

        @JvmStatic
        fun deserialize(context: DeserializationContext<SectionableDataGetter>): PlayerSelector {
            val namespaceStr = context.dataProvider.getString("namespace")!!
            val namespace = Namespace.fromString(namespaceStr)
            // A namespace with no registered provider throws IllegalStateException instead of
            // returning null.
            val provider = INSTANCE.getRegistered(namespace) ?: throw IllegalStateException("Unknown player selector: $namespace")

            val selector = provider.construct()
            // The same context is passed on, so each selector reads its own keys from the section
            // that holds "namespace".
            selector.deserialize(context)
            return selector
        }
    }

}
