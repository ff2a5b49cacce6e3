/*
 * Builds content nodes that describe a scope's evaluators, one for each engine type, and turns
 * them into DSL text with EvaluatorDSLBuilderService. That text is then parsed and evaluated as in
 * EvaluationContextImplTest, and the results are checked for assessment, section and
 * reporting-group scopes. The node and item helpers are static; item is also imported by
 * EvaluationContextImplTest. A last test checks that a non-scope node is rejected and that a scope
 * with no evaluators gives empty DSL.
 */
package com.dorlera.exam.driver.control.evaluators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlera.exam.driver.control.evaluators.dsl.Evaluate;
import com.dorlera.exam.driver.control.evaluators.dsl.EvaluateVisitorAdapter;
import com.dorlera.exam.driver.control.evaluators.dsl.EvaluatorDSLBuilderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.core.content.NodeType;
import vue.exam.driver.control.evaluators.BooleanVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * Job 1: the DSL written for a scope whose evaluators use every engine type parses, and its specs
 * evaluate over the scope's items.
 */
public class EvaluatorDSLBuilderServiceTest {

    /**
     * The arguments alternate between AttributeKey and value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a non-key in a key position throws
     * ClassCastException. The node's name is null.
     */
    public static ContentNode node(final NodeType type, final Object... keysAndValues) {
        final ContentNode node = new ContentNode(type, null);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            node.setAttribute((AttributeKey) keysAndValues[i], keysAndValues[i + 1]);
        }
        return node;
    }

    private static ContentNode evaluator(final EvaluationEngineType engine, final ContentNode parameters,
            final Object... outcomeKeysAndValues) {
        // The outcome attributes given to evaluator become a VARIABLE node, which is wrapped as
        // the only entry of OUTCOME_VARIABLES.
        final ContentNode outcome = node(NodeType.VARIABLE, outcomeKeysAndValues);
        return node(NodeType.EVALUATION, AttributeKey.EVALUATION_ENGINE, engine,
                AttributeKey.EVALUATION_PARAMETERS, parameters, AttributeKey.OUTCOME_VARIABLES, new ContentNode[] {outcome});
    }

    /**
     * Wraps the variables as a scored or unscored item; unscored items are dropped only by specs
     * that filter on scored.
     */
    static EvaluationItem item(final boolean scored, final Variable... variables) {
        return new EvaluationItem(scored, Arrays.asList(variables));
    }

    private static ContentNode[] everyEngine() {
        final ContentNode sum = evaluator(EvaluationEngineType.VARIABLE_SUMMATION_EVALUATOR,
                node(NodeType.SUM_OF_SCORES_PARAMETERS),
                AttributeKey.VARIABLE_ALIAS, "TOTAL", AttributeKey.VARIABLE_TYPE, VariableType.INTEGER);
        // The scored-true filter is the only condition, so TOTAL counts scored items alone.
        sum.setAttribute(AttributeKey.OBJECTS_CONDITION, new ContentNode[] {node(NodeType.OBJECTS_CONDITION,
                AttributeKey.FILTER_CONDITIONS, new ContentNode[] {node(NodeType.OUTCOMES_SCORED, AttributeKey.SCORED, true)})});
        // Each later evaluator names an earlier alias as its INPUT_VARNAME or in ${...}, so the
        // array order is also the order in which results become available.
        return new ContentNode[] {sum,
            evaluator(EvaluationEngineType.VARIABLE_SCALING_EVALUATOR,
                node(NodeType.SCALED_SCORE_PARAMETERS, AttributeKey.MIN, "0", AttributeKey.MAX, "2",
                        AttributeKey.SCALE_MIN, "200", AttributeKey.SCALE_MAX, "800", AttributeKey.INPUT_VARNAME, "TOTAL"),
                AttributeKey.VARIABLE_ALIAS, "SCALED", AttributeKey.TITLE, "Scaled score"),
            evaluator(EvaluationEngineType.PASS_FAIL_EVALUATOR,
                node(NodeType.PASS_FAIL_PARAMETERS, AttributeKey.CUT_SCORE, "500", AttributeKey.PASS_VARIABLE_VALUE, "PASS",
                        AttributeKey.INPUT_VARNAME, "SCALED"),
                AttributeKey.VARIABLE_NAME, "GRADE", AttributeKey.VARIABLE_ALIAS, "RESULT", AttributeKey.VARIABLE_TYPE, VariableType.STRING),
            evaluator(EvaluationEngineType.MAPPED,
                node(NodeType.MAPPED_PARAMETERS, AttributeKey.MAPPING_SCALE, "NOMINAL", AttributeKey.INPUT_VARNAME, "RESULT",
                        AttributeKey.LOOKUP_TABLE, Collections.singletonMap("PASS", "Well done")),
                AttributeKey.VARIABLE_ALIAS, "MSG", AttributeKey.VARIABLE_TYPE, VariableType.STRING,
                AttributeKey.VARIABLE_DEFAULT_VALUE, "Try again"),
            evaluator(EvaluationEngineType.ARITHMETIC_EVALUATOR,
                node(NodeType.ARITHMETIC_PARAMETERS, AttributeKey.VARIABLE_TYPE, VariableType.DOUBLE, AttributeKey.OPERATOR, "divide",
                        AttributeKey.OPERANDS, Arrays.asList("${SCALED}", "3"), AttributeKey.PRECISION, 2),
                AttributeKey.VARIABLE_ALIAS, "THIRD"),
            evaluator(EvaluationEngineType.CLONE_EVALUATOR,
                node(NodeType.CLONE_PARAMETERS, AttributeKey.INCLUDE_SUB_VARS, true, AttributeKey.INPUT_VARNAME, "THIRD"),
                AttributeKey.VARIABLE_ALIAS, "COPY"),
            evaluator(EvaluationEngineType.NDA_GRADE_EVALUATOR,
                node(NodeType.NDA_PARAMETERS, AttributeKey.ACCEPTED_VALUE, "yes"))};
    }

    @Test
    void dslOfEveryEngineEvaluatesForEachScopeType() throws Exception {
        // The scope type goes into the failure message, so a failing assertion shows which of the
        // three scopes broke.
        for (final NodeType scopeType : Arrays.asList(NodeType.ASSESSMENT, NodeType.SECTION, NodeType.REPORTING_GROUP)) {
            final ContentNode scope = new ContentNode(scopeType, "S1");
            scope.setAttribute(AttributeKey.EVALUATOR, everyEngine());

            final EvaluationContextImpl context = new EvaluationContextImpl();
            Evaluate.parse(EvaluatorDSLBuilderService.buildEvaluatorDSL(scope))
                    .jjtAccept(new EvaluateVisitorAdapter(), context);
            // Trace: the two scored items give TOTAL 2. SCALED maps 0..2 onto 200..800, so 2 gives
            // 800. Since 800 ≥ 500, RESULT takes the pass value "PASS", and MSG looks up "Well
            // done". THIRD is 800 / 3 = 266.666… at precision 2, giving 266.67, and COPY repeats
            // it. The unscored NDA_ACCEPTED true still reaches the NDA evaluator, which gives
            // GRADE "yes" and ACCEPTED true.
            context.setScopedItems("S1", new ArrayList<>(Arrays.asList(item(true, new IntegerVariable("SCORE", 1)),
                    item(true, new IntegerVariable("SCORE", 1)), item(false, new IntegerVariable("SCORE", 1)),
                    item(false, new BooleanVariable("NDA_ACCEPTED", true)))));

            final List<String> results = new ArrayList<>();
            for (final Variable variable : context.evaluate()) {
                results.add(variable.getName() + "=" + variable.valueAsString());
            }
            // Unlike the map check in EvaluationContextImplTest, list equality also checks the
            // order in which evaluate() returns the variables.
            assertEquals(Arrays.asList("TOTAL=2", "SCALED=800", "RESULT=PASS", "CUTSCORE=500.0", "MSG=Well done",
                    "THIRD=266.67", "COPY=266.67", "GRADE=yes", "ACCEPTED=true"), results, scopeType.toString());
        }
    }

    @Test
    void onlyScopeNodesAreAcceptedAndAScopeWithoutEvaluatorsGivesEmptyDsl() throws Exception {
        // Only scope nodes are accepted; an item node throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> EvaluatorDSLBuilderService.buildEvaluatorDSL(new ContentNode(NodeType.ITEM, "I1")));
        final String dsl = EvaluatorDSLBuilderService.buildEvaluatorDSL(new ContentNode(NodeType.SECTION, "S1"));
        // A section without an EVALUATOR attribute gives empty text, and parsing that text yields
        // a tree with no children.
        assertEquals("", dsl);
        assertEquals(0, Evaluate.parse(dsl).jjtGetNumChildren());
    }
}
