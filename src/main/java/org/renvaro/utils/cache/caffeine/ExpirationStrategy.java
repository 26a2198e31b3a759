/*
 * Supplies Caffeine's per-entry expiry from three durations held in nanoseconds, each returned as
 * the entry's new remaining lifetime after a create, update or read. The only factory sets all
 * three to the same duration, so every write or read restarts the full time.
 */
package org.renvaro.utils.cache.caffeine;

import java.time.Duration;

import com.github.benmanes.caffeine.cache.Expiry;

/**
 * When a cache entry expires, for caches with per-entry expiration
 * ({@code Caffeine.expireAfter(Expiry)}).
 */
public final class ExpirationStrategy<K, V> implements Expiry<K, V> {
    private final long afterCreate, afterUpdate, afterRead;

    private ExpirationStrategy(Duration afterCreate, Duration afterUpdate, Duration afterRead) {
        // -1 marks a missing duration; update and read then return currentDuration, which leaves
        // the time already remaining unchanged.
        this.afterCreate = afterCreate == null ? -1 : afterCreate.toNanos();
        this.afterUpdate = afterUpdate == null ? -1 : afterUpdate.toNanos();
        this.afterRead = afterRead == null ? -1 : afterRead.toNanos();
    }

    /**
     * The entry expires the given time after it was last written or read.
     */
    public static <K, V> ExpirationStrategy<K, V> all(Duration duration) {
        return new ExpirationStrategy<>(duration, duration, duration);
    }

    @Override
    public long expireAfterCreate(K key, V value, long currentTime) {
        return afterCreate;
    }

    @Override
    public long expireAfterUpdate(K key, V value, long currentTime, long currentDuration) {
        return afterUpdate == -1 ? currentDuration : afterUpdate;
    }

    @Override
    public long expireAfterRead(K key, V value, long currentTime, long currentDuration) {
        return afterRead == -1 ? currentDuration : afterRead;
    }
}
