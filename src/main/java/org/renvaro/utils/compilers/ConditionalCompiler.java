/*
 * Parses a condition text by recursive descent into a tree of Term lambdas and wraps the root in a
 * ConditionalExpression. The token list and read position are the state shared by the level
 * methods, from or down to primary, each calling the next tighter level. Evaluation happens later:
 * each Term asks the translator for variable values, and truth, number and same convert between
 * booleans, numbers and text.
 */
package org.renvaro.utils.compilers;

import java.util.List;
import java.util.Objects;

import org.renvaro.utils.compilers.MathCompiler.MathEvaluateException;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;
import org.renvaro.utils.compilers.translators.ConditionalVariableTranslator;

/**
 * Compiles the conditions that config keys are written in, such as {@code lvl >= 3 && rank == 'king'}.
 * From loosest to tightest: {@code ||}, {@code &&}, {@code !}, the comparisons {@code == != < <= > >=},
 * then math as in {@link MathCompiler}. Operands are numbers, 'quoted' or "quoted" strings, {@code true},
 * {@code false} and variables. {@code ==} and {@code !=} compare numerically when both sides are numbers
 * (or numeric text), otherwise as text. The whole condition {@code else} is the default condition: it always holds.
 */
public final class ConditionalCompiler {
    /**
     * Shared by every condition that is just else; its isDefault flag is what nullIfDefault
     * checks.
     */
    private static final ConditionalExpression DEFAULT = new Compiled("else", translator -> true, true);

    private final String source;
    private List<Tokenizer.Token> tokens;
    /**
     * Index of the next unread token; every level method advances it past what it consumes.
     */
    private int position;

    private ConditionalCompiler(String source) {
        this.source = source;
    }

    public static ConditionalCompiler compile(String condition) {
        return new ConditionalCompiler(condition);
    }

    /**
     * Parses the condition.
     *
     * @throws MathEvaluateException if it is malformed.
     */
    public ConditionalExpression evaluate() {
        if (source.trim().equals("else")) return DEFAULT;
        tokens = Tokenizer.tokenize(source);
        Term root = or();
        // Leftover tokens are a syntax error: a < b < c parses a < b, leaves the second < unread
        // and fails here.
        if (peek().type != Tokenizer.Type.END) throw unexpected();
        // The root may yield a number, text or boolean, so truth turns the final value into the
        // result.
        return new Compiled(source, t -> truth(root.eval(t)), false);
    }

    private Tokenizer.Token peek() {return tokens.get(position);}

    private MathEvaluateException unexpected() {
        return new MathEvaluateException("Unexpected " + peek() + " in: " + source);
    }

    private Term or() {
        Term left = and();
        while (peek().is("||")) {
            position++;
            Term l = left, r = and();
            // Java's || short-circuits, so the right side, and any variable it reads, is skipped
            // once the left is true.
            left = t -> truth(l.eval(t)) || truth(r.eval(t));
        }
        return left;
    }

    private Term and() {
        Term left = not();
        while (peek().is("&&")) {
            position++;
            Term l = left, r = not();
            // Likewise the right side is only evaluated when the left is true.
            left = t -> truth(l.eval(t)) && truth(r.eval(t));
        }
        return left;
    }

    private Term not() {
        if (peek().is("!")) {
            position++;
            // Recursing lets ! repeat: !!x is x read as a truth value.
            Term operand = not();
            return t -> !truth(operand.eval(t));
        }
        return comparison();
    }

    private Term comparison() {
        Term l = additive();
        String operator = peek().text;
        // At most one comparison is taken, so comparisons don't chain; other operators are left
        // unread for the caller.
        if (peek().type != Tokenizer.Type.OPERATOR) return l;
        switch (operator) {
            case "==":
            case "!=": {
                position++;
                Term r = additive();
                boolean equal = operator.equals("==");
                // True when the sameness matches the operator: for != it holds only when same is
                // false.
                return t -> equal == same(l.eval(t), r.eval(t));
            }
            case "<":
            case "<=":
            case ">":
            case ">=": {
                position++;
                Term r = additive();
                return t -> {
                    // Both sides must be numeric; Double.compare orders NaN above every value, so
                    // NaN < 1 is false and NaN > 1 is true.
                    int compared = Double.compare(number(l.eval(t)), number(r.eval(t)));
                    switch (operator) {
                        case "<": return compared < 0;
                        case "<=": return compared <= 0;
                        case ">": return compared > 0;
                        default: return compared >= 0;
                    }
                };
            }
            default:
                return l;
        }
    }

    private Term additive() {
        Term left = multiplicative();
        while (peek().is("+") || peek().is("-")) {
            boolean plus = peek().is("+");
            position++;
            Term l = left, r = multiplicative();
            // Operators fold into the left side, so 10 - 3 - 2 is (10 - 3) - 2 = 5.
            left = plus ? t -> number(l.eval(t)) + number(r.eval(t)) : t -> number(l.eval(t)) - number(r.eval(t));
        }
        return left;
    }

    private Term multiplicative() {
        Term left = unary();
        while (peek().is("*") || peek().is("/") || peek().is("%")) {
            String operator = peek().text;
            position++;
            Term l = left, r = unary();
            // Division follows double arithmetic: 1 / 0 gives Infinity instead of an error.
            if (operator.equals("*")) left = t -> number(l.eval(t)) * number(r.eval(t));
            else if (operator.equals("/")) left = t -> number(l.eval(t)) / number(r.eval(t));
            else left = t -> number(l.eval(t)) % number(r.eval(t));
        }
        return left;
    }

    private Term unary() {
        if (peek().is("-")) {
            position++;
            Term operand = unary();
            return t -> -number(operand.eval(t));
        }
        // Minus is taken before power is parsed, so -2 ^ 2 is -(2 ^ 2) = -4.
        return power();
    }

    private Term power() {
        Term base = primary();
        if (!peek().is("^")) return base;
        position++;
        // The exponent goes through unary, which reaches power again, so ^ groups to the right: 2
        // ^ 3 ^ 2 is 2 ^ 9 = 512, and 2 ^ -1 is allowed.
        Term exponent = unary();
        return t -> Math.pow(number(base.eval(t)), number(exponent.eval(t)));
    }

    private Term primary() {
        Tokenizer.Token token = peek();
        position++;
        switch (token.type) {
            case NUMBER:
                double value = MathCompiler.parseNumber(token, source);
                return t -> value;
            case STRING:
                return t -> token.text;
            case NAME:
                if (token.text.equals("true")) return t -> true;
                if (token.text.equals("false")) return t -> false;
                // Any other name is a variable, looked up through the translator on every
                // evaluation.
                return t -> t.apply(token.text);
            default:
                if (token.is("(")) {
                    Term inner = or();
                    if (!peek().is(")")) throw unexpected();
                    position++;
                    return inner;
                }
                // Stepping back makes the error name the token that could not start an operand.
                position--;
                throw unexpected();
        }
    }

    private static Double numberOrNull(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return null;
    }

    private double number(Object value) {
        Double number = numberOrNull(value);
        if (number == null) throw new MathEvaluateException("Not a number: '" + value + "' in: " + source);
        return number;
    }

    private static boolean same(Object left, Object right) {
        Double l = numberOrNull(left), r = numberOrNull(right);
        // Numeric when both sides convert, so '3.0' == 3 holds; otherwise the text forms are
        // compared, so 'abc' == 'ABC' is false.
        if (l != null && r != null) return l.doubleValue() == r.doubleValue();
        // A null value equals only another null.
        if (left == null || right == null) return left == right;
        return Objects.equals(String.valueOf(left), String.valueOf(right));
    }

    private boolean truth(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true")) return true;
            if (text.equalsIgnoreCase("false")) return false;
        }
        // Any other value must be a number, true when nonzero; text such as 'yes' throws from
        // number.
        if (value == null) return false;
        return number(value) != 0;
    }

    @FunctionalInterface
    private interface Term {
        Object eval(ConditionalVariableTranslator translator);
    }

    private static final class Compiled implements ConditionalExpression {
        private final String source;
        private final Condition condition;
        private final boolean isDefault;

        private Compiled(String source, Condition condition, boolean isDefault) {
            this.source = source;
            this.condition = condition;
            this.isDefault = isDefault;
        }

        @Override
        public boolean eval(ConditionalVariableTranslator translator) {
            return condition.test(translator);
        }

        @Override
        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public ConditionalExpression nullIfDefault() {
            return isDefault ? null : this;
        }

        @Override
        public String toString() {
            return source;
        }
    }

    @FunctionalInterface
    private interface Condition {
        boolean test(ConditionalVariableTranslator translator);
    }
}
