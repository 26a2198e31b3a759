/*
 * Registers one wildcard handler under "kingdoms_*" with MVdW's placeholder plugin. Each request
 * resolves through PlaceholderResolver for the requesting offline player, with no second player.
 */
package org.renvaro.services.placeholders;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.services.Service;

public final class ServiceMVdWPlaceholder implements PlaceholderReplacer, Service {

    @Override
    public final void enable() {
        // A failed registration is only logged, so the plugin keeps running without these
        // placeholders.
        if (!PlaceholderAPI.registerPlaceholder(Kingdoms.get(), "kingdoms_*", this)) {
            KLogger.error("Failed to register MVdW placeholder service.");
        }
    }

    @Override
    public final String onPlaceholderReplace(PlaceholderReplaceEvent placeholderReplaceEvent) {
        String placeholder = placeholderReplaceEvent.getPlaceholder();
        return PlaceholderResolver.resolvePlaceholder(placeholderReplaceEvent.getOfflinePlayer(), null, placeholder, false);
    }

}
