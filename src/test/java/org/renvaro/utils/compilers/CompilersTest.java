/*
 * Checks that MathCompiler evaluates formulas with the usual precedence and associativity and
 * reads variables through a lookup. It also checks that ConditionalCompiler builds conditions that
 * compare and combine values. Variables come from a map's get, so an absent name reaches the
 * compiled expression as null.
 */
package org.renvaro.utils.compilers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;

class CompilersTest {
    private static double math(String formula, Map<String, Double> variables) {
        return MathCompiler.compile(formula).eval(variables::get);
    }

    @Test
    void mathFollowsOperatorPrecedence() {
        // 4 ^ 2 = 16, then 3 * 16 = 48, then 48 / 8 = 6, and finally 2 + 6 = 8.
        assertEquals(8, math("2 + 3 * 4 ^ 2 / 8", Map.of()));
        assertEquals(20, math("(2 + 3) * 4", Map.of()));
        // The power binds tighter than the leading minus: -(2 ^ 2) = -4.
        assertEquals(-4, math("-2 ^ 2", Map.of()));
        // Power groups from the right: 3 ^ 2 = 9, then 2 ^ 9 = 512. Grouping from the left would
        // give 64.
        assertEquals(512, math("2 ^ 3 ^ 2", Map.of()));
        // Subtraction groups from the left: (10 - 4) - 5 = 1.
        assertEquals(1, math("10 - 4 - 5", Map.of()));
    }

    @Test
    void mathReadsVariablesFromTheTranslator() {
        assertEquals(350, math("lvl * 100 + 50", Map.of("lvl", 3d)));
        // An unknown variable fails at evaluation, while an incomplete formula already fails at
        // compile.
        assertThrows(MathCompiler.MathEvaluateException.class, () -> math("lvl * 100", Map.of()));
        assertThrows(MathCompiler.MathEvaluateException.class, () -> MathCompiler.compile("2 +"));
    }

    @Test
    void conditionsCompareAndCombine() {
        ConditionalExpression condition = ConditionalCompiler.compile("lvl + 1 >= 3 && rank == 'king' || !allowed").evaluate();
        // With lvl 2 the test 2 + 1 >= 3 holds and rank is king, so the left side is true.
        assertTrue(condition.eval(Map.<String, Object>of("lvl", 2, "rank", "king", "allowed", true)::get));
        // With lvl 1 the left side fails, and allowed true makes !allowed false.
        assertFalse(condition.eval(Map.<String, Object>of("lvl", 1, "rank", "king", "allowed", true)::get));
        // With allowed false, !allowed alone makes the whole condition true.
        assertTrue(condition.eval(Map.<String, Object>of("lvl", 1, "rank", "king", "allowed", false)::get));
        // The number 5 is expected to equal the quoted text '5'.
        assertTrue(ConditionalCompiler.compile("count == '5'").evaluate().eval(Map.<String, Object>of("count", 5)::get));
        assertTrue(ConditionalCompiler.compile("else").evaluate().isDefault());
    }
}
