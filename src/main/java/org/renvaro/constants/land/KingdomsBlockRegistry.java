package org.renvaro.constants.land;

import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.Namespaced;
import org.renvaro.constants.namespace.NamespacedRegistry;

/**
 * The handlers of the kinds of kingdom blocks (turrets, structures, ...), by their namespace, which is also
 * the key of their data in kingdom items.
 */
public final class KingdomsBlockRegistry {
    /**
     * Kept as plain Namespaced so handlers of any block type fit in one registry.
     */
    private final NamespacedRegistry<Namespaced> handlers = new NamespacedRegistry<>();

    public void register(Namespaced handler) {
        handlers.register(handler);
    }

    /**
     * The handler registered under the namespace, as the kind of handler the caller expects; null if none is.
     */
    @SuppressWarnings("unchecked")
    public <H extends Namespaced> H getRegistered(Namespace namespace) {
        // Unchecked cast: asking for the wrong handler type fails at the caller's assignment, not
        // here.
        return (H) handlers.getRegistered(namespace);
    }
}
