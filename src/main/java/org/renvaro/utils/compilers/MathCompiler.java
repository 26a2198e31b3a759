/*
 * Compiles a formula once into a tree of closures that can then be evaluated many times with
 * different variable values. compile tokenizes the text and runs a recursive descent from additive
 * through multiplicative, unary and power down to primary, one method per precedence level. Each
 * level reads tokens at the shared position and returns a Term that combines the Terms of the
 * level below. Variables are looked up only when eval runs, through the translator passed to
 * Expression.eval. A MathCompiler instance serves one formula and is thrown away after compile.
 */
package org.renvaro.utils.compilers;

import java.util.List;

import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.compilers.translators.MathematicalVariableTranslator;

/**
 * Compiles the math formulas that config values are written in, such as {@code lvl * 100 + 50}.
 * Numbers, variables (names whose values the translator gives), parentheses, unary minus and the
 * operators {@code + - * / % ^} are supported. {@code ^} binds tightest and groups to the right,
 * then unary minus, then {@code * / %}, then {@code + -}.
 */
public final class MathCompiler {
    /**
     * Stands for a formula that was not configured: it evaluates to 0 and {@link Expression#isDefault()} is true.
     */
    public static final Expression DEFAULT_VALUE = new Expression("0", translator -> 0, true);

    /**
     * Kept only so that error messages can quote the whole formula.
     */
    private final String source;
    private final List<Tokenizer.Token> tokens;
    /**
     * The index of the next unread token. The list always ends with an END token, and no method
     * advances past it, so peek stays in range.
     */
    private int position;

    private MathCompiler(String source) {
        this.source = source;
        this.tokens = Tokenizer.tokenize(source);
    }

    /**
     * @throws MathEvaluateException if the formula is malformed.
     */
    public static Expression compile(String formula) {
        MathCompiler compiler = new MathCompiler(formula);
        Term root = compiler.additive();
        // Without this check, "1 2" would compile to 1 and silently drop the rest.
        if (compiler.peek().type != Tokenizer.Type.END) throw compiler.unexpected();
        return new Expression(formula, root, false);
    }

    /**
     * The token at the current position, which is not consumed.
     */
    private Tokenizer.Token peek() {return tokens.get(position);}

    private MathEvaluateException unexpected() {
        return new MathEvaluateException("Unexpected " + peek() + " in: " + source);
    }

    private Term additive() {
        Term left = multiplicative();
        while (true) {
            // The lambdas below capture this copy because left is reassigned on each turn. The
            // loop groups to the left: 10 - 3 - 2 builds (10 - 3) - 2 = 5.
            Term l = left;
            if (peek().is("+")) {
                position++;
                Term r = multiplicative();
                left = t -> l.eval(t) + r.eval(t);
            } else if (peek().is("-")) {
                position++;
                Term r = multiplicative();
                left = t -> l.eval(t) - r.eval(t);
            } else return left;
        }
    }

    private Term multiplicative() {
        Term left = unary();
        while (true) {
            Term l = left;
            if (peek().is("*")) {
                position++;
                Term r = unary();
                left = t -> l.eval(t) * r.eval(t);
            } else if (peek().is("/")) {
                position++;
                Term r = unary();
                // Uses double arithmetic, so dividing by zero gives infinity or NaN rather than
                // throwing.
                left = t -> l.eval(t) / r.eval(t);
            } else if (peek().is("%")) {
                position++;
                Term r = unary();
                left = t -> l.eval(t) % r.eval(t);
            } else return left;
        }
    }

    /**
     * The operand of a unary minus goes through power, so -2^2 is -(2^2) = -4. A leading plus is
     * dropped.
     */
    private Term unary() {
        if (peek().is("-")) {
            position++;
            Term operand = unary();
            return t -> -operand.eval(t);
        }
        if (peek().is("+")) {
            position++;
            return unary();
        }
        return power();
    }

    private Term power() {
        Term base = primary();
        if (!peek().is("^")) return base;
        position++;
        // The exponent is read with unary, which reaches power again, so 2^3^2 is 2^9 = 512 and
        // 2^-1 is 0.5.
        Term exponent = unary();
        return t -> Math.pow(base.eval(t), exponent.eval(t));
    }

    private Term primary() {
        Tokenizer.Token token = peek();
        switch (token.type) {
            case NUMBER:
                position++;
                // The number is parsed now, so a bad number such as "1.2.3" fails when the formula
                // is compiled, not when it is evaluated.
                double value = parseNumber(token, source);
                return t -> value;
            case NAME:
                position++;
                String name = token.text;
                // The variable is looked up on every evaluation, and a name the translator does
                // not know fails only then.
                return t -> {
                    Double variable = t.apply(name);
                    if (variable == null) throw new MathEvaluateException("Unknown variable '" + name + "' in: " + source);
                    return variable;
                };
            case OPERATOR:
                if (token.is("(")) {
                    position++;
                    Term inner = additive();
                    if (!peek().is(")")) throw unexpected();
                    position++;
                    return inner;
                }
            // An OPERATOR other than "(" falls through to here, so a leading ")" or "*" is
            // reported as unexpected.
            default:
                throw unexpected();
        }
    }

    /**
     * The tokenizer accepts any run of digits and dots, so this is where a malformed number is
     * rejected.
     */
    static double parseNumber(Tokenizer.Token token, String source) {
        try {
            return Double.parseDouble(token.text);
        } catch (NumberFormatException ex) {
            throw new MathEvaluateException("Malformed number " + token + " in: " + source);
        }
    }

    @FunctionalInterface
    private interface Term {
        double eval(MathematicalVariableTranslator translator);
    }

    /**
     * A compiled formula; {@link #toString()} gives the formula as it was written.
     */
    public static final class Expression implements MathExpression {
        private final String source;
        private final Term root;
        private final boolean isDefault;

        private Expression(String source, Term root, boolean isDefault) {
            this.source = source;
            this.root = root;
            this.isDefault = isDefault;
        }

        /**
         * @throws MathEvaluateException if the translator gives no value for a variable.
         */
        @Override
        public double eval(MathematicalVariableTranslator translator) {
            return root.eval(translator);
        }

        @Override
        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public MathExpression nullIfDefault() {
            return isDefault ? null : this;
        }

        @Override
        public String getOriginalString() {
            return source;
        }

        @Override
        public String toString() {
            return source;
        }
    }

    /**
     * Thrown for a malformed formula or condition, and for a variable without a value.
     */
    public static final class MathEvaluateException extends RuntimeException {
        public MathEvaluateException(String message) {
            super(message);
        }
    }
}
