package org.renvaro.constants.namespace;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps registered objects by their namespace, in the order they were registered. Each namespace can be
 * registered once.
 */
public class NamespacedRegistry<T extends Namespaced> {
    private final Map<Namespace, T> registry = new LinkedHashMap<>();

    public void register(T value) {
        Namespace namespace = value.getNamespace();
        // putIfAbsent checks and inserts in one step; on a duplicate the first value stays and
        // this throws.
        if (registry.putIfAbsent(namespace, value) != null)
            throw new IllegalArgumentException("Namespace already registered: " + namespace);
    }

    public T getRegistered(Namespace namespace) {
        return registry.get(namespace);
    }

    public Map<Namespace, T> getRegistry() {
        // A read-only view, not a copy: later registrations show through it.
        return Collections.unmodifiableMap(registry);
    }
}
