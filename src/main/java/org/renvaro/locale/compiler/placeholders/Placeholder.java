package org.renvaro.locale.compiler.placeholders;

import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;

/**
 * A parsed {@code %name%} placeholder. Its value is the context's variable of that name.
 */
public final class Placeholder {
    private final String name;

    /**
     * Package-private, so instances come from PlaceholderParser, which checks every character of
     * the name first.
     */
    Placeholder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * What the placeholder is: for a {@code kingdoms_} placeholder, the name after the prefix up to its
     * function; otherwise the whole name.
     */
    public Identifier getIdentifier() {
        // The prefix test ignores case and identifierOf lowercases: "KINGDOMS_Structures:count"
        // gives "structures". A name without the prefix is kept whole, colon and all.
        return new Identifier(StandardPlaceholders.hasPrefix(name) ? StandardPlaceholders.identifierOf(name.substring(StandardPlaceholders.PREFIX.length())) : name);
    }

    /** The name of what a placeholder is about. */
    public static final class Identifier {
        private final String name;

        private Identifier(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The value of this placeholder in the context, or null when it has none.
     */
    public Object request(PlaceholderContextBuilder context) {
        // The context is asked by the full name, prefix and function included, not by the
        // identifier.
        return context.processPlaceholder(name);
    }

    /** The placeholder as it is written in a message. */
    public String asString() {
        return '%' + name + '%';
    }

    @Override
    public String toString() {
        return asString();
    }
}
