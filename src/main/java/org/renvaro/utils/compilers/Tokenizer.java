/*
 * Scans a source string once, from left to right, and chooses each token's kind by its first
 * character. Whitespace is skipped. Any character that starts no number, name, quoted string or
 * listed operator throws MathEvaluateException. Every list ends with an END token at the source
 * length, which the parsers use to know where to stop.
 */
package org.renvaro.utils.compilers;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a math or conditional expression into numbers, names, quoted strings and operators.
 */
final class Tokenizer {
    enum Type {NUMBER, NAME, STRING, OPERATOR, END}

    static final class Token {
        final Type type;
        final String text;
        /**
         * The offset of the token's first character, quoted in error messages.
         */
        final int index;

        Token(Type type, String text, int index) {
            this.type = type;
            this.text = text;
            this.index = index;
        }

        boolean is(String operator) {
            return type == Type.OPERATOR && text.equals(operator);
        }

        @Override
        public String toString() {
            // Gives the wording used in "Unexpected ..." error messages.
            return type == Type.END ? "end of expression" : '\'' + text + "' at index " + index;
        }
    }

    /**
     * Two-character operators come first, so "a<=b" is split at "<=" and not at "<". A single "="
     * is not listed and is rejected as an unknown character.
     */
    private static final String[] OPERATORS = {"==", "!=", "<=", ">=", "&&", "||", "+", "-", "*", "/", "%", "^", "(", ")", "<", ">", "!"};

    private Tokenizer() {}

    static List<Token> tokenize(String source) {
        List<Token> tokens = new ArrayList<>();
        int i = 0, length = source.length();
        outer:
        while (i < length) {
            char ch = source.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (Character.isDigit(ch) || (ch == '.' && i + 1 < length && Character.isDigit(source.charAt(i + 1)))) {
                int start = i;
                while (i < length && (Character.isDigit(source.charAt(i)) || source.charAt(i) == '.')) i++;
                tokens.add(new Token(Type.NUMBER, source.substring(start, i), start));
            } else if (Character.isLetter(ch) || ch == '_') {
                int start = i;
                while (i < length && (Character.isLetterOrDigit(source.charAt(i)) || source.charAt(i) == '_')) i++;
                tokens.add(new Token(Type.NAME, source.substring(start, i), start));
            } else if (ch == '\'' || ch == '"') {
                int end = source.indexOf(ch, i + 1);
                if (end < 0) throw new MathCompiler.MathEvaluateException("Unclosed string starting at index " + i + " in: " + source);
                // There are no escapes: the string ends at the next matching quote. The text
                // leaves out the quotes, while the index points at the opening quote.
                tokens.add(new Token(Type.STRING, source.substring(i + 1, end), i));
                i = end + 1;
            } else {
                for (String operator : OPERATORS) {
                    if (source.startsWith(operator, i)) {
                        tokens.add(new Token(Type.OPERATOR, operator, i));
                        i += operator.length();
                        // Resumes scanning right after the matched operator.
                        continue outer;
                    }
                }
                throw new MathCompiler.MathEvaluateException("Unknown character '" + ch + "' at index " + i + " in: " + source);
            }
        }
        tokens.add(new Token(Type.END, "", length));
        return tokens;
    }
}
