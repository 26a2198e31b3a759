package org.renvaro.locale.compiler.placeholders;

/**
 * Parses the name between the two {@code %} of a placeholder.
 */
public final class PlaceholderParser {
    private PlaceholderParser() {
    }

    /** Letters, digits, {@code _ - . : =} */
    public static boolean isNameChar(char ch) {
        // ':' and '=' are allowed so that function calls like "structures:count:style=castle"
        // pass. isLetterOrDigit accepts non-ASCII letters too, but spaces and '%' are refused.
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.' || ch == ':' || ch == '=';
    }

    /**
     * @throws PlaceholderParseException if the name is empty or has a character that names can't have.
     */
    public static Placeholder parse(String name) {
        // Without this check, the loop below would accept an empty name.
        if (name.isEmpty()) throw new PlaceholderParseException("Empty placeholder name");
        for (int i = 0; i < name.length(); i++) {
            if (!isNameChar(name.charAt(i)))
                throw new PlaceholderParseException("Illegal character '" + name.charAt(i) + "' at " + i + " in placeholder: " + name);
        }
        return new Placeholder(name);
    }

    /**
     * Like {@link #parse(String)}, but gives null instead of throwing.
     */
    public static Placeholder parsePlaceholder(String name) {
        try {
            return parse(name);
        } catch (PlaceholderParseException ex) {
            return null;
        }
    }

    /**
     * Parses a placeholder that another plug-in asks for. An external one is written without the
     * {@code kingdoms_} prefix (the other plug-in took it off), an internal one with it.
     *
     * @return null when it names no standard placeholder.
     * @throws PlaceholderParseException if the name can't be a placeholder's.
     */
    public static Placeholder parse(String name, boolean isExternal) {
        // The prefix is put back on an external name so that both kinds go through the same
        // checks.
        String full = isExternal ? StandardPlaceholders.PREFIX + name : name;
        // Parsed before the standard check, so a malformed name throws even when it names no
        // standard placeholder.
        Placeholder placeholder = parse(full);
        // This is also null while no resolver is registered, because isStandard is then false.
        return StandardPlaceholders.isStandard(full) ? placeholder : null;
    }
}
