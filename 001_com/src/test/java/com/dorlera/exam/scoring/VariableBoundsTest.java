/*
 * Checks that VariableBounds clamps numeric variables into their range and passes other variables
 * through unchanged. It also checks that both DSL parsers refuse malformed text, each with its own
 * ParseException class.
 */
package com.dorlera.exam.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.exam.driver.control.evaluators.dsl.Evaluate;
import com.dorlera.exam.scoring.dsl.ResponseRuleSet;

import org.junit.jupiter.api.Test;

import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.StringVariable;
import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * Job 5: a variable is held within its bounds; DSL text with a syntax error is refused.
 */
class VariableBoundsTest {

    @Test
    void boundsHoldNumericValuesAndLeaveOthers() {
        final VariableBounds bounds = new VariableBounds(VariableType.INTEGER, "0", "10");
        // 12 is above the max of 10 and -3 is below the min of 0, so each is replaced by the
        // nearer bound.
        assertEquals("10", bounds.boundVariable(new IntegerVariable("SCORE", 12)).valueAsString());
        assertEquals("0", bounds.boundVariable(new IntegerVariable("SCORE", -3)).valueAsString());
        final Variable inside = new IntegerVariable("SCORE", 5);
        // A value already inside the bounds comes back as the very same object.
        assertSame(inside, bounds.boundVariable(inside));
        final Variable text = new StringVariable("FEEDBACK", "none");
        // For a STRING type the bounds are ignored and the variable is returned as given.
        assertSame(text, new VariableBounds(VariableType.STRING, "0", "10").boundVariable(text));
    }

    @Test
    void syntaxErrorsAreRefused() {
        final Exception evaluate = assertThrows(com.dorlera.exam.driver.control.evaluators.dsl.ParseException.class,
                () -> Evaluate.parse("(evaluate \"S1\" (scaled-score :alias \"X\"))"));
        // The Evaluate parse error message names the line where parsing failed.
        assertTrue(evaluate.getMessage().contains("line 1"), evaluate.getMessage());
        assertThrows(com.dorlera.exam.scoring.dsl.ParseException.class,
                () -> ResponseRuleSet.parse("(response-rule-set (let [] (resp-conds))"));
        assertThrows(com.dorlera.exam.scoring.dsl.ParseException.class,
                () -> ResponseRuleSet.parse("(response-rule-set (let [X (var-integer :default-value #)] (resp-conds)))"));
    }
}
