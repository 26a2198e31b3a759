package org.renvaro.constants.namespace;

import java.util.Map;

/**
 * Boolean flags keyed by {@link Namespace}. A flag that was never set reads as {@code false}.
 */
public class NamespacedFlags extends NamespacedMap<Boolean> {
    public NamespacedFlags() {
        super();
    }

    public NamespacedFlags(Map<Namespace, Boolean> flags) {
        super(flags);
    }

    @Override
    public Boolean get(Object key) {
        Boolean value = super.get(key);
        // Never returns null: an unset flag or a stored null reads false. get(Namespaced) ends up
        // here too.
        return value != null && value;
    }
}
