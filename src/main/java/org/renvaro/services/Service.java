package org.renvaro.services;

import org.renvaro.services.managers.SoftService;

/**
 * The link to another plug-in of the server, started once the plug-in is found.
 */
public interface Service {
    /** Hooks into the other plug-in (registers listeners, placeholders…). */
    void enable();

    /** The major version of the other plug-in that this service links to, or 0 when unknown. */
    default int version() {
        // A default, so a service overrides it only when it knows its version some other way.
        return SoftService.majorVersionOf(this);
    }
}
