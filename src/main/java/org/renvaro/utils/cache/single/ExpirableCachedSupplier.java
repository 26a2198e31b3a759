package org.renvaro.utils.cache.single;

import java.time.Duration;
import java.util.function.Supplier;

import org.renvaro.utils.cache.CachedSupplier;

/**
 * A supplier that keeps its value for a while and asks for a new one on the first call after that
 * time has passed.
 */
public final class ExpirableCachedSupplier<T> extends CachedSupplier<T> {
    private final long expirationNanos;
    private long fetchedAt;

    private ExpirableCachedSupplier(Duration expiration, Supplier<T> supplier) {
        super(supplier);
        this.expirationNanos = expiration.toNanos();
    }

    public static <T> ExpirableCachedSupplier<T> of(Duration expiration, Supplier<T> supplier) {
        return new ExpirableCachedSupplier<>(expiration, supplier);
    }

    @Override
    public synchronized T get() {
        // nanoTime isn't moved by wall clock changes, and comparing a difference stays correct
        // even if the counter overflows.
        long now = System.nanoTime();
        // fetchedAt starts at 0 but isn't used then, since cached is still null. A null value is
        // asked for again on each call.
        if (cached == null || now - fetchedAt >= expirationNanos) {
            // If the supplier throws, the old value stays and the next call asks again.
            cached = supplier.get();
            fetchedAt = now;
        }
        return cached;
    }
}
