/*
 * A base provider that keeps a fixed namespace and creates selectors from a supplier, leaving only
 * prompt to subclasses.
 */
package org.renvaro.utils.playerselector

import java.util.function.Supplier
import org.renvaro.constants.namespace.Namespace

abstract class SimplePlayerSelectorProvider<T : PlayerSelector>(
    private val namespace: Namespace,
    private val supplier: Supplier<T>
) : PlayerSelectorProvider<T> {
    override fun getNamespace(): Namespace = namespace

    override fun construct(): T {
        return supplier.get()
    }
}
