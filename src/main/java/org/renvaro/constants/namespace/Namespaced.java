package org.renvaro.constants.namespace;

/**
 * Something identified by a {@link Namespace}.
 */
public interface Namespaced {
    /**
     * NamespacedRegistry reads this once on register; changing it afterwards won't move the entry.
     */
    Namespace getNamespace();
}
