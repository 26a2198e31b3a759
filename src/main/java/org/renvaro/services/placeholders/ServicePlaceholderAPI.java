/*
 * Registers the kingdoms expansion with PlaceholderAPI when enable is called. It answers plain and
 * relational requests by delegating to PlaceholderResolver with isExternal set to true.
 */
package org.renvaro.services.placeholders;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.services.Service;

// PlaceholderAPI service
public final class ServicePlaceholderAPI extends PlaceholderExpansion implements Relational, Service {
    @Override
    public final boolean canRegister() {
        return true;
    }

    @Override
    public final boolean persist() {
        // Returning true keeps PlaceholderAPI from unregistering the expansion when PlaceholderAPI
        // itself reloads.
        return true;
    }

    @Override
    @NonNull
    public final String getIdentifier() {
        // Placeholders take the form %kingdoms_<params>%, and s or arg2 receives the part after
        // the identifier.
        return "kingdoms";
    }

    @Override
    @NonNull
    public final String getAuthor() {
        return "Example Author";
    }

    @Override
    @NonNull
    public final String getVersion() {
        return "12.0.0";
    }

    @Override
    public final String onRequest(OfflinePlayer p, @NonNull String s) {
        return PlaceholderResolver.resolvePlaceholder(p, null, s, true);
    }

    @Override
    public final void enable() {
        this.register();
    }

    @Override
    public final String onPlaceholderRequest(Player one, Player two, String arg2) {
        // Relational requests render with one as the main player and two as the other player.
        return PlaceholderResolver.resolvePlaceholder(one, two, arg2, true);
    }
}
