package org.renvaro.utils.playerselector

import org.renvaro.constants.namespace.Namespace

/**
 * Base of the selectors: keeps the namespace of the selector's type, the key its provider is
 * registered under.
 */
abstract class AbstractPlayerSelector(private val namespace: Namespace) : PlayerSelector {
    /**
     * Fixed at construction. Subclasses pass their provider's namespace, as the union does.
     */
    override fun getNamespace(): Namespace = namespace
}
