package org.renvaro.locale.compiler.pieces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.MessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.compiler.placeholders.Placeholder;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;

/**
 * One part of a compiled message: text, a colour, a line break, a placeholder, a language variable,
 * a hover part or a conditional part. A piece writes itself into any of the three builders; the pieces
 * here do it through the builder's common operations.
 */
public abstract class MessagePiece {
    /**
     * By default every overload goes to buildWith, which uses only the builders' common
     * operations; a piece can override one overload to write itself differently for that builder.
     */
    public void build(ComplexMessageBuilderContextProvider context) {
        buildWith(context);
    }

    public void build(PlainMessageBuilderContextProvider context) {
        buildWith(context);
    }

    public void build(HTMLMessageBuilderContextProvider context) {
        buildWith(context);
    }

    /**
     * A piece must override either buildWith or every build overload; otherwise building it
     * throws.
     */
    protected void buildWith(MessageBuilderContextProvider context) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " builds itself in each context");
    }

    /**
     * The length of the text this piece usually gives, used to size buffers.
     */
    public int length() {
        // Only an estimate for buffer capacity; 0 where the size cannot be known beforehand, as
        // for conditional parts.
        return 0;
    }

    /**
     * The length of the chat component JSON this piece usually gives, used to size buffers.
     */
    public int jsonLength() {
        return length();
    }

    /** Text written as it is. */
    public static final class Plain extends MessagePiece {
        private final String text;

        public Plain(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        protected void buildWith(MessageBuilderContextProvider context) {
            context.appendText(text);
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public String toString() {
            return "Plain(" + text + ')';
        }
    }

    /** A colour or format change; dropped when the settings ignore colours. */
    public abstract static class Color extends MessagePiece {
        @Override
        protected final void buildWith(MessageBuilderContextProvider context) {
            // The check is in this final method, so no colour subclass can skip the ignoreColors
            // setting.
            if (!context.getSettings().ignoreColors) context.applyColor(this);
        }

        @Override
        public int length() {
            // A legacy code is the colour character and one code character.
            return 2;
        }
    }

    /** A legacy code: {@code &0-&f}, {@code &k-&o} or {@code &r}. */
    public static final class SimpleColor extends Color {
        private final ChatColor color;

        public SimpleColor(ChatColor color) {
            this.color = color;
        }

        public ChatColor getColor() {
            return color;
        }

        @Override
        public String toString() {
            return "SimpleColor(" + color.name() + ')';
        }
    }

    /** A colour written {@code &#RRGGBB}. */
    public static final class HexColor extends Color {
        private final java.awt.Color color;

        public HexColor(java.awt.Color color) {
            this.color = color;
        }

        public java.awt.Color getColor() {
            return color;
        }

        @Override
        public int length() {
            // Written as "§x" and six "§"-digit pairs: 2 + 6 × 2 = 14 characters.
            return 14;
        }

        @Override
        public String toString() {
            return "HexColor(" + Integer.toHexString(color.getRGB() & 0xFFFFFF) + ')';
        }
    }

    public static final class NewLine extends MessagePiece {
        /**
         * A single shared instance; the piece holds no state.
         */
        public static final NewLine INSTANCE = new NewLine();

        private NewLine() {
        }

        @Override
        protected void buildWith(MessageBuilderContextProvider context) {
            context.appendNewLine();
        }

        @Override
        public int length() {
            return 1;
        }

        @Override
        public String toString() {
            return "NewLine";
        }
    }

    /** A {@code %name%} placeholder, filled from the context's variables when built. */
    public static final class Variable extends MessagePiece {
        private final Placeholder placeholder;

        public Variable(Placeholder placeholder) {
            this.placeholder = placeholder;
        }

        public Placeholder getPlaceholder() {
            return placeholder;
        }

        @Override
        protected void buildWith(MessageBuilderContextProvider context) {
            // The value may be a message object or messenger, which appendValue builds in place.
            Object value = placeholder.request(context.getSettings());
            // A placeholder without a value is left in the text as it was written.
            if (value == null) context.appendText(placeholder.asString());
            else context.appendValue(value);
        }

        @Override
        public int length() {
            // A rough size for a filled-in value, as the real one is known only when built.
            return 8;
        }

        @Override
        public String toString() {
            return "Variable(" + placeholder + ')';
        }
    }

    /** A {@code {$name}} variable of the language that the message is built in. */
    public static final class LanguageVariable extends MessagePiece {
        private final String name;

        public LanguageVariable(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        protected void buildWith(MessageBuilderContextProvider context) {
            MessageObject variable = context.getSettings().getLanguage().getVariable(context.getSettings(), name, false);
            // An unknown variable is left in the text as it was written.
            if (variable == null) context.appendText("{$" + name + '}');
            else context.include(variable);
        }

        @Override
        public int length() {
            return 2;
        }

        @Override
        public String toString() {
            return "LanguageVariable(" + name + ')';
        }
    }

    /**
     * A {@code hover:{text;hover text;action}} part. The action is null, a command run on click
     * ({@code /...}), a text suggested on click ({@code |...}) or a URL opened on click.
     */
    public static final class Hover extends MessagePiece {
        private final MessageObject text, hover, action;

        public Hover(MessageObject text, MessageObject hover, MessageObject action) {
            this.text = text;
            this.hover = hover;
            this.action = action;
        }

        public MessageObject getText() {
            return text;
        }

        public MessageObject getHover() {
            return hover;
        }

        public MessageObject getAction() {
            return action;
        }

        @Override
        protected void buildWith(MessageBuilderContextProvider context) {
            context.appendHover(this);
        }

        @Override
        public int length() {
            // Only the shown text counts; the hover text and action are not part of the visible
            // length.
            int length = 0;
            for (MessagePiece piece : text.getPieces()) length += piece.length();
            return length;
        }

        @Override
        public String toString() {
            return "Hover(" + text + "; " + hover + "; " + action + ')';
        }
    }

    /**
     * An {@code if:{condition;text;...;else text}} part: the pieces of the first statement whose
     * condition holds are built, or nothing if none holds.
     */
    public static final class Conditional extends MessagePiece {
        private final List<Statement> statements;

        public Conditional(List<Statement> statements) {
            this.statements = statements;
        }

        public List<Statement> getStatements() {
            return statements;
        }

        /** The pieces of the first statement whose condition holds for the settings, or null. */
        public MessagePiece[] choose(org.renvaro.locale.placeholders.context.PlaceholderContextBuilder settings) {
            for (Statement statement : statements) {
                // Statements are tried in list order; after the first that holds, later conditions
                // are not evaluated.
                if (statement.getKey().eval(settings::processPlaceholder)) return statement.getValue();
            }
            return null;
        }

        @Override
        protected void buildWith(MessageBuilderContextProvider context) {
            // Each piece goes through context.build so it is built with the overload for the
            // builder's own type, not the base type that buildWith sees.
            MessagePiece[] chosen = choose(context.getSettings());
            if (chosen != null) for (MessagePiece piece : chosen) context.build(piece);
        }

        @Override
        public String toString() {
            List<String> parts = new ArrayList<>(statements.size());
            for (Statement statement : statements) parts.add(statement.getKey() + " -> " + Arrays.toString(statement.getValue()));
            return "Conditional" + parts;
        }

        /** A condition and the pieces built when it holds. */
        public static final class Statement {
            private final ConditionalExpression key;
            /**
             * Not final: setValue replaces the pieces after construction.
             */
            private MessagePiece[] value;

            public Statement(ConditionalExpression key, MessagePiece[] value) {
                this.key = key;
                this.value = value;
            }

            public ConditionalExpression getKey() {
                return key;
            }

            public MessagePiece[] getValue() {
                return value;
            }

            public void setValue(MessagePiece[] value) {
                this.value = value;
            }
        }
    }
}
