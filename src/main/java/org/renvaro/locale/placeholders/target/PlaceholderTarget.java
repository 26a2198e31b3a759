package org.renvaro.locale.placeholders.target;

import java.util.Objects;

/**
 * The thing that a context's placeholders are about (a player, and later a kingdom, a nation...),
 * given as a primary or a secondary ("other") target.
 */
public final class PlaceholderTarget {
    private final Object target;

    private PlaceholderTarget(Object target) {
        // Rejecting null here lets equals and hashCode use target without a null check.
        this.target = Objects.requireNonNull(target, "Placeholder target cannot be null");
    }

    public static PlaceholderTarget of(Object target) {
        // An existing target is returned as it is, so targets never nest and one unwrap always
        // suffices.
        return target instanceof PlaceholderTarget ? (PlaceholderTarget) target : new PlaceholderTarget(target);
    }

    public Object getTarget() {
        return target;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlaceholderTarget && target.equals(((PlaceholderTarget) obj).target);
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public String toString() {
        return "PlaceholderTarget(" + target + ')';
    }
}
