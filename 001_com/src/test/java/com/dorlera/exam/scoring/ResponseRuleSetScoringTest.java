/*
 * Builds an item's response rule set as content nodes and writes it out as DSL text with
 * ResponseRuleSetDSLCreator. That text is parsed back with ResponseRuleSet, and
 * ResponseRuleSetVisitorAdapter runs over a ScoringContextImpl holding the candidate's responses.
 * The context then yields the item's variables through computeScore and its correctness through
 * isCorrect. The node helpers rest on EvaluatorDSLBuilderServiceTest.node, which takes a type
 * followed by alternating attribute keys and values.
 */
package com.dorlera.exam.scoring;

import static com.dorlera.exam.driver.control.evaluators.EvaluatorDSLBuilderServiceTest.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.exam.scoring.dsl.ResponseRuleSet;
import com.dorlera.exam.scoring.dsl.ResponseRuleSetDSLCreator;
import com.dorlera.exam.scoring.dsl.ResponseRuleSetVisitorAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.BooleanOperation;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * Job 3: an item's rule set written as DSL, parsed and visited over a candidate's responses, gives
 * the item's score and correctness through each operator and each action.
 */
class ResponseRuleSetScoringTest {

    /**
     * Compares one response with a value, with CASE_SENSITIVE always false.
     */
    private static ContentNode compare(final NodeType type, final String response, final String value) {
        return node(type, AttributeKey.RESPONSE_NAME, response, AttributeKey.VALUE, value, AttributeKey.CASE_SENSITIVE, false);
    }

    /**
     * Combines the given operator nodes under AND, OR or NOT.
     */
    private static ContentNode logical(final BooleanOperation operation, final ContentNode... operators) {
        return node(NodeType.LOGICAL_OPERATOR, AttributeKey.BOOLEAN_OPERATION, operation, AttributeKey.OPERATORS, operators);
    }

    private static ContentNode action(final NodeType type, final String variable, final String value) {
        return node(type, AttributeKey.VARIABLE_NAME, variable, AttributeKey.VALUE, value);
    }

    /**
     * Wraps the single operator in a one-element array. The actions may be empty, as they are for
     * the Feedback only condition.
     */
    private static ContentNode condition(final String title, final ContentNode operator, final ContentNode... actions) {
        return node(NodeType.RESPONSE, AttributeKey.TITLE, title, AttributeKey.OPERATORS, new ContentNode[] {operator},
                AttributeKey.RESPONSE_ACTIONS, actions);
    }

    /**
     * Only a bounded variable gets a minimum: when max is given the min is "0", otherwise both
     * bounds are null, as for the string FEEDBACK.
     */
    private static ContentNode variable(final String name, final VariableType type, final String defaultValue,
            final String max) {
        return node(NodeType.VARIABLE, AttributeKey.VARIABLE_NAME, name, AttributeKey.VARIABLE_TYPE, type,
                AttributeKey.VARIABLE_DEFAULT_VALUE, defaultValue, AttributeKey.VARIABLE_MIN_VALUE, max == null ? null : "0",
                AttributeKey.VARIABLE_MAX_VALUE, max);
    }

    /** Correct when R1 is A and R2 is not B; partial credit when R3 is below 5 or above 10. */
    static String ruleSetDsl() {
        // SCORE is a DOUBLE that starts at 0 and is held within 0 to 4, and FEEDBACK is a string
        // that starts at "none". The R2 comparison is built directly so that, unlike compare(), it
        // is case-sensitive and normalises whitespace.
        final ContentNode ruleSet = node(NodeType.RESPONSE,
                AttributeKey.VARIABLES, new ContentNode[] {variable("SCORE", VariableType.DOUBLE, "0", "4"),
                    variable("FEEDBACK", VariableType.STRING, "none", null)},
                AttributeKey.RESPONSE_CONDITIONS, new ContentNode[] {
                    condition("Correct", logical(BooleanOperation.AND, compare(NodeType.EQUALITY_OPERATOR, "R1", "A"),
                            logical(BooleanOperation.NOT, node(NodeType.EQUALITY_OPERATOR, AttributeKey.RESPONSE_NAME, "R2",
                                    AttributeKey.VALUE, "B", AttributeKey.CASE_SENSITIVE, true, AttributeKey.WHITESPACE, "NORMALIZE"))),
                            action(NodeType.SET_ACTION, "SCORE", "1"), action(NodeType.ADD_ACTION, "SCORE", "1"),
                            action(NodeType.SET_ACTION, "FEEDBACK", "well done")),
                    condition("Partial", logical(BooleanOperation.OR, compare(NodeType.LESS_THAN_OPERATOR, "R3", "5"),
                            compare(NodeType.GREATER_THAN_OPERATOR, "R3", "10")),
                            action(NodeType.SUBTRACT_ACTION, "SCORE", "1"), action(NodeType.MULTIPLY_ACTION, "SCORE", "3"),
                            action(NodeType.DIVIDE_ACTION, "SCORE", "2"), action(NodeType.SET_MAX_ACTION, "SCORE", "5")),
                    condition("Unanswered", compare(NodeType.UNANSWERED_OPERATOR, "R4", null),
                            action(NodeType.SET_ACTION, "FEEDBACK", "skipped")),
                    condition("Feedback only", compare(NodeType.EQUALITY_OPERATOR, "R1", "C"))});
        // The rule set is attached to an ITEM node, and that node is what the DSL creator
        // receives.
        return ResponseRuleSetDSLCreator.buildResponseRuleSetDSL(node(NodeType.ITEM, AttributeKey.RESPONSE_RULE_SET, ruleSet));
    }

    /**
     * Arguments alternate between a response identifier and its single value, so an odd count
     * throws ArrayIndexOutOfBoundsException at i + 1.
     */
    private static ScoringContext score(final String... responseIdentsAndValues) throws Exception {
        final Map<String, List<String>> responses = new HashMap<>();
        for (int i = 0; i < responseIdentsAndValues.length; i += 2) {
            responses.put(responseIdentsAndValues[i], Collections.singletonList(responseIdentsAndValues[i + 1]));
        }
        final ScoringContext context = new ScoringContextImpl(responses);
        // Parsing and visiting fill the context, which the caller then reads.
        ResponseRuleSet.parse(ruleSetDsl()).jjtAccept(new ResponseRuleSetVisitorAdapter(), context);
        return context;
    }

    /**
     * Renders SCORE and FEEDBACK as "value/MAX value". The /MAX part appears only for a variable
     * that has a MAX sub-variable, and a missing variable prints as null.
     */
    private static String scored(final ScoringContext context) {
        final Map<String, String> values = new HashMap<>();
        for (final Variable variable : context.computeScore()) {
            values.put(variable.getName(), variable.valueAsString()
                    + (variable.getSubVariable("MAX") == null ? "" : "/" + variable.getSubVariable("MAX").valueAsString()));
        }
        return values.get("SCORE") + " " + values.get("FEEDBACK");
    }

    @Test
    void responsesGiveScoreAndCorrectnessThroughEachOperatorAndAction() throws Exception {
        // (0 set 1, + 1) = 2; then (- 1, * 3, / 2) = 1.5 with MAX set to 5; R4 unanswered.
        final ScoringContext both = score("R1", "a", "R2", "b", "R3", "3", "R4", "x");
        assertEquals("1.5/5 well done", scored(both));
        assertTrue(both.isCorrect());

        // R2 is "B" after NORMALIZE, case-sensitively, so NOT fails; R3 is 12, so (0 - 1) * 3 / 2 =
        // -1.5, which the SCORE bound (0..4) raises to 0; R4 is not given.
        final ScoringContext partial = score("R1", "A", "R2", "  B ", "R3", "12");
        assertEquals("0/5 skipped", scored(partial));
        assertFalse(partial.isCorrect());

        // Nothing answered: only the unanswered condition holds.
        final ScoringContext none = score();
        // SCORE stays at its default 0. Its MAX reads 4.0, the declared upper bound as a double,
        // rather than the 5 that Partial's SET_MAX would set.
        assertEquals("0/4.0 skipped", scored(none));
        assertFalse(none.isCorrect());
    }

    @Test
    void ruleSetWithoutVariablesOrActionsIsWrittenBalanced() throws Exception {
        // A rule set with no variables, whose only condition has no actions, must still produce
        // DSL text that parses.
        final ContentNode ruleSet = node(NodeType.RESPONSE, AttributeKey.RESPONSE_CONDITIONS,
                new ContentNode[] {condition("Correct", compare(NodeType.EQUALITY_OPERATOR, "R1", "A"))});
        final ScoringContext context = new ScoringContextImpl(Collections.singletonMap("R1", Arrays.asList("A")));
        ResponseRuleSet.parse(ResponseRuleSetDSLCreator.buildResponseRuleSetDSL(
                node(NodeType.ITEM, AttributeKey.RESPONSE_RULE_SET, ruleSet))).jjtAccept(new ResponseRuleSetVisitorAdapter(), context);
        // R1 "A" meets the condition, yet computeScore is empty because no variable was declared.
        assertTrue(context.getResponseConditions().get(0).isConditionMet());
        assertTrue(context.computeScore().isEmpty());
    }
}
