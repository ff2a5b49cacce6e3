/*
 * Parses evaluator DSL text, loads it into an EvaluationContextImpl through
 * EvaluateVisitorAdapter, adds scored items to each scope and checks the variables that evaluate()
 * returns. Specs in the text feed one another: each later spec finds an earlier result by its
 * alias through find-vars or ${...}, so a spec reads only aliases defined above it. The tests
 * parse the text first, then add items, and only then evaluate.
 */
package com.dorlera.exam.driver.control.evaluators;

import static com.dorlera.exam.driver.control.evaluators.EvaluatorDSLBuilderServiceTest.item;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlera.exam.driver.control.evaluators.dsl.Evaluate;
import com.dorlera.exam.driver.control.evaluators.dsl.EvaluateVisitorAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import vue.exam.driver.control.evaluators.BooleanVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.Variable;

/**
 * Job 2: evaluator DSL parsed, its specs collected and evaluated over scored items, through every
 * engine and every kind of mapping scale.
 */
class EvaluationContextImplTest {

    /**
     * Trace for S1: its three scored items score 1, 1 and 0, and the unscored fourth item is
     * dropped by (scored true), so TOTAL is 2. SCALED maps 0..3 linearly onto 200..800, giving 200
     * + 2/3 × 600 = 600. Since 600 ≥ 500 the pass-fail spec gives RESULT "pass" and also emits
     * CUTSCORE 500.0.
     */
    private static final String DSL = "(evaluate \"S1\"\n"
            + "\t(sum-of-scores \"S1\" :alias \"TOTAL\" :type \"Integer\" :conditions (scored true))\n"
            + "\t(scaled-score \"S1\" :alias \"SCALED\" :min-value 0 :max-value 3 :scale-min-value 200 :scale-max-value 800\n"
            + "\t\t:vars (find-vars \"S1\" (name-matcher \"TOTAL\")))\n"
            + "\t(pass-fail \"S1\" (variables (variable :var-name \"GRADE\" :alias \"RESULT\" :type \"String\"))\n"
            + "\t\t:cut-score 500 :vars (find-vars \"S1\" (name-matcher \"SCALED\")))\n"
            + "\t(mapped \"S1\" :alias \"MSG\" :default-value Try again :mapping-scale \"NOMINAL\" :vars (find-vars \"S1\" (name-matcher \"RESULT\"))\n"
            + "\t\t(lookup-table :lookup-key \"PASS\" :lookup-value \"Well done\" :lookup-key \"FAIL\" :lookup-value \"Try again\"))\n"
            + "\t(mapped \"S1\" :alias \"PCT\" :mapping-scale \"INTERPOLATIVE\" :vars (find-vars \"S1\" (name-matcher \"TOTAL\"))\n"
            + "\t\t(lookup-table :lookup-key \"0\" :lookup-value \"0\" :lookup-key \"4\" :lookup-value \"100\"))\n"
            + "\t(mapped \"S1\" :alias \"BAND\" :mapping-scale \"CONTINUOUS_ROUND_CEILING\" :vars (find-vars \"S1\" (name-matcher \"PCT\"))\n"
            + "\t\t(lookup-table :lookup-key \"0\" :lookup-value \"low\" :lookup-key \"60\" :lookup-value \"high\"))\n"
            + "\t(arithmetic \"S1\" :alias \"THIRD\" :type \"Decimal\" :operator \"divide\" :precision 3 (operands \"${SCALED}\" \"3\"))\n"
            + "\t(clone \"S1\" :alias \"COPY\" :rounding-mode \"HALF_UP\" :precision 1 :vars (find-vars \"S1\" (name-matcher \"THIRD\")))\n"
            + ")\n"
            + "(evaluate \"N\" (nda \"N\" :accepted-value \"yes\" :refused-value \"no\"))";

    @Test
    void everyEngineEvaluatesOverScoredItems() throws Exception {
        final EvaluationContextImpl context = new EvaluationContextImpl();
        Evaluate.parse(DSL).jjtAccept(new EvaluateVisitorAdapter(), context);
        context.setScopedItems("S1", new ArrayList<>(Arrays.asList(item(true, new IntegerVariable("SCORE", 1)),
                item(true, new IntegerVariable("SCORE", 1)), item(true, new IntegerVariable("SCORE", 0)))));
        // addScopedItem adds to the items given above; this unscored item carries a score of 1
        // that TOTAL must not count.
        context.addScopedItem("S1", item(false, new IntegerVariable("SCORE", 1)));
        context.addScopedItem("N", item(true, new BooleanVariable("NDA_ACCEPTED", false)));

        final Map<String, String> results = new LinkedHashMap<>();
        // Map equality ignores order, so the assertion compares names and values but not the order
        // of the results.
        for (final Variable variable : context.evaluate()) {
            results.put(variable.getName(), variable.valueAsString());
        }
        final Map<String, String> expected = new LinkedHashMap<>();
        // The nominal lookup maps "pass" to "Well done" through the key PASS. PCT interpolates
        // TOTAL 2 between 0→0 and 4→100, giving 50. BAND rounds 50 up to the next key, 60, giving
        // "high". THIRD is 600 / 3 at precision 3, giving 200.000, and COPY rounds it HALF_UP to
        // one place, giving 200.0. In scope N, NDA_ACCEPTED false gives GRADE "no" and ACCEPTED
        // false.
        final List<String> pairs = Arrays.asList("TOTAL", "2", "SCALED", "600", "RESULT", "pass", "CUTSCORE", "500.0",
                "MSG", "Well done", "PCT", "50", "BAND", "high", "THIRD", "200.000", "COPY", "200.0", "GRADE", "no",
                "ACCEPTED", "false");
        for (int i = 0; i < pairs.size(); i += 2) {
            expected.put(pairs.get(i), pairs.get(i + 1));
        }
        assertEquals(expected, results);
        // A dotted name reaches a sub-variable of a result: TOTAL.MAX reads 3, while TOTAL itself
        // is 2.
        assertEquals("3", context.evaluate("S1", "TOTAL.MAX").valueAsString());
        // Names are looked up without regard to case: "cutscore" finds CUTSCORE.
        assertEquals("500.0", context.evaluate("S1", "cutscore").valueAsString());
    }

    @Test
    void divideWithoutPrecisionRoundsTheQuotientOnce() throws Exception {
        final EvaluationContextImpl context = new EvaluationContextImpl();
        // 249 / 100 = 2.49 must come out as 2. Rounding first to one place (2.5) and then to an
        // integer would give 3.
        Evaluate.parse("(evaluate \"S1\" (arithmetic \"S1\" :alias \"Q\" :type \"Integer\" :operator \"divide\" (operands \"249\" \"100\")))")
                .jjtAccept(new EvaluateVisitorAdapter(), context);
        assertEquals("2", context.evaluate().get(0).valueAsString());
    }
}
