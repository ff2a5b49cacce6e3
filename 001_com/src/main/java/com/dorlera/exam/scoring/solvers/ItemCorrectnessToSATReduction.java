/*
 * Contract for finding up to responsesNeeded response sets that satisfy, or fail, an item's
 * correctness tree, given the possible response options for each slot. Results come back as a Set,
 * so equal responses collapse into one.
 */
package com.dorlera.exam.scoring.solvers;

import com.dorlera.exam.scoring.dsl.Node;
import com.dorlera.exam.scoring.dsl.Response;

import java.util.List;
import java.util.Set;

public interface ItemCorrectnessToSATReduction {
    Set<Response> getCorrectResponses(List<PossibleResponseOption> possibleResponses,
                                      Node root,
                                      int responsesNeeded);

    Set<Response> getIncorrectResponses(List<PossibleResponseOption> possibleResponses,
                                        Node root,
                                        int responsesNeeded);
}
