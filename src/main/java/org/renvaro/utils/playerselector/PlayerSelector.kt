package org.renvaro.utils.playerselector

import java.util.function.Predicate
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespaced
import org.renvaro.data.Deserializable
import org.renvaro.data.Serializable
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.jetbrains.annotations.MustBeInvokedByOverriders
import org.renvaro.locale.provider.CascadingMessageContextProvider

/**
 * Represents a system that provides a [test] function which makes sure whether
 * a player is matching some conditions or not.
 */
interface PlayerSelector : Predicate<PlayerSelectorInfo>, Namespaced, Deserializable, Serializable,
    CascadingMessageContextProvider {

    override fun test(info: PlayerSelectorInfo): Boolean
    val isValid: Boolean

    fun getProvider(): PlayerSelectorProvider<out PlayerSelector>

    /**
     * K E E P   T H I S   M E T H O D
     */
    @MustBeInvokedByOverriders
    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        // Every override must call this first so the stored data carries the "namespace" key
        // naming the selector type. Subclasses only add their own fields after it.
        context.dataProvider.setString("namespace", namespace.asNormalizedString())
    }
}
