/*
 * Gives a typed handle for one metadata key on any Bukkit Metadatable; every operation uses the
 * key prefixed with PREFIX, so "home" becomes "KingdomsX:home". Values are stored as
 * KingdomsBukkitMetadata. get reads back only the first entry under the key, reporting extras and
 * rejecting foreign types, and getObject casts that value to T without checking.
 */
package org.renvaro.utils.metadata;

import java.util.List;
import java.util.Optional;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.renvaro.main.Kingdoms;

public final class KingdomsBukkitMetadataFactory<T> {
    public static final String PREFIX = "KingdomsX:";
    private final String key;

    public KingdomsBukkitMetadataFactory(String key) {
        this.key = key;
    }

    private String prefixedKey() {
        return PREFIX + key;
    }

    public final void set(Metadatable metadatable, T object) {
        metadatable.setMetadata(prefixedKey(), new KingdomsBukkitMetadata(object));
    }

    public final Optional<KingdomsBukkitMetadata> get(Metadatable metadatable) {
        List<MetadataValue> meta;
        // A null list and an empty list both mean the key is unset, and either yields an empty
        // Optional.
        if ((meta = metadatable.getMetadata(prefixedKey())) == null || meta.isEmpty()) return Optional.empty();

        // Several plugins can attach values under one key; extras are reported by a printed stack
        // trace rather than thrown, and only the first entry is used.
        if (meta.size() > 1)
            new IllegalStateException("More than one kingdom metadata found for '" + key + "' on object " + metadatable + " with list: " + meta).printStackTrace();

        MetadataValue value;
        // A first entry of another class is a value from elsewhere under this key, and it is
        // thrown as an error.
        if (!((value = meta.get(0)) instanceof KingdomsBukkitMetadata))
            throw new IllegalStateException("Unexpected kingdoms metadata: " + value + " from " + value + " with list " + meta);

        KingdomsBukkitMetadata metadata;
        return Optional.of(metadata = (KingdomsBukkitMetadata) value);
    }

    public final Optional<T> getObject(Metadatable metadatable) {
        return get(metadatable).map(KingdomsBukkitMetadata::cast);
    }

    public final boolean has(Metadatable metadatable) {
        return metadatable.hasMetadata(prefixedKey());
    }

    /**
     * Removes only the value owned by the plugin that Kingdoms.get() returns, the same owner that
     * KingdomsBukkitMetadata reports.
     */
    public final void remove(Metadatable metadatable) {
        metadatable.removeMetadata(prefixedKey(), Kingdoms.get());
    }
}
