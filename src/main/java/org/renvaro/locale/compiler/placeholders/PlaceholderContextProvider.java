package org.renvaro.locale.compiler.placeholders;

/**
 * A context provider for custom placeholders.
 */
@FunctionalInterface
public interface PlaceholderContextProvider {
    /**
     * A provider that resolves no placeholders.
     */
    PlaceholderContextProvider EMPTY = new PlaceholderContextProvider() {
        // Returning null means the placeholder is not resolved by this provider.
        @Override
        public final Object processPlaceholder(String arguments) {
            return null;
        }
    };

    Object processPlaceholder(String arguments);
}
