package org.renvaro.utils.cache;

import java.util.function.Supplier;

/**
 * A supplier that asks the given supplier once and then keeps returning that value. Subclasses
 * decide when to ask again.
 */
public class CachedSupplier<T> implements Supplier<T> {
    protected final Supplier<T> supplier;
    /**
     * The last supplied value, or null if nothing was supplied yet.
     */
    protected T cached;

    public CachedSupplier(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T get() {
        // Null means nothing was supplied yet, so a supplier that returns null is asked again on
        // every call.
        if (cached == null) cached = supplier.get();
        return cached;
    }
}
