package org.renvaro.constants.namespace;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map keyed by {@link Namespace}, that can also be read with the {@link Namespaced} object itself.
 */
public class NamespacedMap<V> extends LinkedHashMap<Namespace, V> {
    public NamespacedMap() {
        super();
    }

    public NamespacedMap(Map<Namespace, ? extends V> map) {
        super(map);
    }

    /**
     * An overload picked by static type: a Namespaced passed as Object goes to get(Object) and
     * finds nothing.
     */
    public V get(Namespaced namespaced) {
        return get(namespaced.getNamespace());
    }
}
