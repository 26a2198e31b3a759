package org.renvaro.managers.tips;

import java.util.function.Supplier;

import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.Namespaced;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A piece of advice for server owners, shown while it is useful (e.g. an option that would help on
 * this server's version) and not ignored.
 */
public class KingdomsTip implements Namespaced {
    private final Namespace namespace;
    private final Messenger description;
    /**
     * Asked anew each time, so a tip can stop being useful while the server runs.
     */
    private final Supplier<Boolean> useful;

    public KingdomsTip(Namespace namespace, Messenger description, Supplier<Boolean> useful) {
        this.namespace = namespace;
        this.description = description;
        this.useful = useful;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    public Messenger getDescription() {
        return description;
    }

    /** Whether the tip applies to this server now; asked each time the tips are shown. */
    public boolean isUseful() {
        // Unboxing throws a NullPointerException if the supplier gives null.
        return useful.get();
    }

    /** Adds the tip's key as "tip", the key that ignoring it takes. */
    public void addMessageContextEdits(MessagePlaceholderProvider context) {
        // The normalized form is the one to ignore the tip by.
        context.raw("tip", namespace.asNormalizedString());
    }
}
