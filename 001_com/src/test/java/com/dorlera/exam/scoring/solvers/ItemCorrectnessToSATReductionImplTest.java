/*
 * Checks ItemCorrectnessToSATReductionImpl. It is given the possible response options and a parsed
 * rule set, and it returns the sets of Response objects judged correct or incorrect.
 */
package com.dorlera.exam.scoring.solvers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlera.exam.scoring.dsl.ResponseRuleSet;
import com.dorlera.exam.scoring.dsl.Response;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job 4: the correct and the incorrect responses of an item, from its rule set.
 */
class ItemCorrectnessToSATReductionImplTest {

    /**
     * SCORE is an integer starting at 0. The Correct condition needs R1 = A and R2 = B, and the
     * Wrong condition sets SCORE to 0 when R1 is B.
     */
    private static final String RULE_SET = "(response-rule-set (let [SCORE (var-integer :default-value 0)]\n"
            + " (resp-conds\n"
            + "  (resp-cond [:title \"Correct\"] (and (= (find-response-value R1) \"A\") (= (find-response-value R2) \"B\"))\n"
            + "   (set! SCORE 1))\n"
            + "  (resp-cond [:title \"Wrong\"] (= (find-response-value R1) \"B\") (set! SCORE 0)))))";

    /**
     * Each identifier holds a single-valued list, matching the minNumber and maxNumber of 1 used
     * below.
     */
    private static Response response(final String r1, final String r2) {
        final Map<String, List<String>> map = new HashMap<>();
        map.put("R1", Collections.singletonList(r1));
        map.put("R2", Collections.singletonList(r2));
        return new Response(map);
    }

    @Test
    void listsCorrectAndIncorrectResponses() throws Exception {
        // Each response takes exactly one of A and B, and no option may serve both responses.
        final List<PossibleResponseOption> options = Arrays.asList(
                new PossibleResponseOption.Builder("R1", Arrays.asList("A", "B")).minNumber(1).maxNumber(1).build(),
                new PossibleResponseOption.Builder("R2", Arrays.asList("A", "B")).minNumber(1).maxNumber(1).build());
        final ItemCorrectnessToSATReductionImpl reduction = new ItemCorrectnessToSATReductionImpl();

        // Of the pairs the options leave, A,B is the only one that meets Correct. B,A, which meets
        // Wrong, is the only one reported incorrect.
        assertEquals(Collections.singleton(response("A", "B")),
                reduction.getCorrectResponses(options, ResponseRuleSet.parse(RULE_SET), 10));
        assertEquals(new HashSet<>(Collections.singletonList(response("B", "A"))),
                reduction.getIncorrectResponses(options, ResponseRuleSet.parse(RULE_SET), 10));
    }

    @Test
    void withoutRuleSetOnlyTheEmptyResponseIsIncorrect() throws Exception {
        final List<PossibleResponseOption> options = Collections.singletonList(
                new PossibleResponseOption.Builder("R1", Arrays.asList("A", "B")).build());
        // With a null rule set and no min or max on R1, the single incorrect response is an empty
        // Response with no identifiers.
        assertEquals(Collections.singleton(new Response(new HashMap<String, List<String>>())),
                new ItemCorrectnessToSATReductionImpl().getIncorrectResponses(options, null, 10));
    }
}
