package org.renvaro.locale.compiler.placeholders;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.renvaro.main.KLogger;

/**
 * The function part of a standard placeholder, written after its identifier:
 * {@code kingdoms_<identifier>:<function>:<argument>=<value>:…}, such as
 * {@code kingdoms_structures:count:style=castle}. A placeholder without it has no function.
 */
public final class PlaceholderFunctionCall {
    private final String placeholder;
    private final String function;
    private final Map<String, String> arguments;

    private PlaceholderFunctionCall(String placeholder, String function, Map<String, String> arguments) {
        this.placeholder = placeholder;
        this.function = function;
        this.arguments = arguments;
    }

    /**
     * @param placeholder the placeholder without its {@code kingdoms_} prefix.
     * @throws IllegalArgumentException for an argument without a value.
     */
    public static PlaceholderFunctionCall parse(String placeholder) {
        // split drops trailing empty parts, so "structures:" gives one part and so no function.
        // "a::x=1" gives an empty function name.
        String[] parts = placeholder.split(":");
        // The whole text is kept as the placeholder so that error and warning messages can show
        // it.
        if (parts.length == 1) return new PlaceholderFunctionCall(placeholder, null, Collections.emptyMap());
        Map<String, String> arguments = new LinkedHashMap<>();
        // Arguments start after the function. For "structures:count:style=castle" the map is
        // {style=castle}.
        for (int i = 2; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            // This rejects a part with no '=' and also one that starts with '=', which would have
            // an empty name. An empty value is allowed: "style=" gives "".
            if (equals <= 0) throw new IllegalArgumentException("Argument without a value in placeholder " + placeholder + ": " + parts[i]);
            // Names are lowercased so lookups ignore case, while values keep their case. A
            // repeated name keeps its last value but its first position.
            arguments.put(parts[i].substring(0, equals).toLowerCase(Locale.ENGLISH), parts[i].substring(equals + 1));
        }
        // The function is lowercased, so fnIs and getFunction see "count" for "COUNT".
        return new PlaceholderFunctionCall(placeholder, parts[1].toLowerCase(Locale.ENGLISH), arguments);
    }

    /** The function's name, or null when the placeholder calls none. */
    public String getFunction() {
        return function;
    }

    public boolean fnIs(String name) {
        // Called on the given name, so a null function gives false for every name, not an
        // exception.
        return name.equalsIgnoreCase(function);
    }

    /**
     * @throws IllegalArgumentException when one of the arguments isn't given.
     */
    public void requireArguments(String... names) {
        for (String name : names) {
            // Lowercased to match the keys stored by parse.
            if (!arguments.containsKey(name.toLowerCase(Locale.ENGLISH)))
                throw new IllegalArgumentException("Placeholder " + placeholder + " needs the argument '" + name + "' for its function " + function);
        }
    }

    /**
     * @throws IllegalArgumentException when the argument isn't given.
     */
    public String getString(String name) {
        requireArguments(name);
        return arguments.get(name.toLowerCase(Locale.ENGLISH));
    }

    /**
     * @throws IllegalArgumentException when the argument isn't given or isn't a whole number.
     */
    public int getNumber(String name) {
        String value = getString(name);
        try {
            // trim lets " 5" through. A number outside the int range also fails here.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Argument '" + name + "' of placeholder " + placeholder + " isn't a whole number: " + value);
        }
    }

    /** Reports an argument whose value means nothing to the function. */
    public void invalidArg(String name) {
        // Only logs, nothing is thrown. An argument that isn't there prints as null.
        KLogger.warn("Invalid value for the argument '" + name + "' of placeholder " + placeholder + ": " + arguments.get(name.toLowerCase(Locale.ENGLISH)));
    }

    /** Reports a function that the placeholder doesn't have. */
    public void unknownFunction() {
        KLogger.warn("Unknown function " + (function == null ? "(none given)" : function) + " for placeholder " + placeholder);
    }

    @Override
    public String toString() {
        return placeholder;
    }
}
