package org.renvaro.locale.placeholders.context;

import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;

/**
 * Gives the value of a variable by its name, or null when it has none. The variables of
 * formulas, conditions and messages are read from one.
 */
@FunctionalInterface
public interface PlaceholderProvider extends PlaceholderContextProvider {
    /**
     * A provider that has no variables.
     */
    PlaceholderProvider EMPTY = name -> null;
}
