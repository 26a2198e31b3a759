// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a value that depends on the server's
// game version; the value of the highest version the server supports wins.
package org.renvaro.libs.xseries.reflection;

public final class VersionHandle<T> {
    private boolean chosen;
    private T value;

    VersionHandle() {}

    /** The value when the server is 1.{@code minor} or later (and no earlier choice matched). */
    public VersionHandle<T> v(int minor, T value) {
        return v(minor, 0, value);
    }

    /** The value when the server is 1.{@code minor}.{@code patch} or later (and no earlier choice matched). */
    public VersionHandle<T> v(int minor, int patch, T value) {
        // The first match wins here; the library keeps the highest supported version.
        if (!chosen && XReflection.supports(1, minor, patch)) {
            this.chosen = true;
            this.value = value;
        }
        return this;
    }

    /** The chosen value, or the given one when the server is older than every choice. */
    public T orElse(T value) {
        return chosen ? this.value : value;
    }
}
