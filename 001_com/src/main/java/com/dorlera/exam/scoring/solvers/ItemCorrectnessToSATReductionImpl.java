package com.dorlera.exam.scoring.solvers;

import com.dorlera.exam.scoring.dsl.Node;
import com.dorlera.exam.scoring.dsl.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.TimeoutException;
import org.sat4j.tools.GateTranslator;
import org.sat4j.tools.ModelIterator;

/**
 * Solves the boolean satisfiability problem on a set of boolean expressions. This is used to figure out the correct and incorrect responses for an interaction. For an introduction to the boolean satisfiability problem, see "http://en.wikipedia.org/wiki/Boolean_satisfiability_problem". The following is a note on vocabulary for the purposes of this implementation:
 * 
 * - Stage: A leaf label on the boolean logic tree for an item or section
 * - Response option: A string selected by the test taker as a possible response to a stage
 * - Response: Mapping from a stage to a string selection by the test taker.
 * 
 * No attempt is made to correctly use these terms elsewhere in the implementation.
 */
public class ItemCorrectnessToSATReductionImpl implements ItemCorrectnessToSATReduction {

    /**
     * The map key is the two-element list [responseIdent, tag]. Every lookup must build its key
     * the same way.
     */
    private Map<List<String>, Integer> responseAssignmentToSAT4JIndex;

    /**
     * These fields and the solver are rebuilt or reset on every call, so one instance serves one
     * call at a time.
     */
    private IDProvider iDProvider;

    private final ISolver solver;
    private final GateTranslator gateTranslator;
    private final ModelIterator modelIterator;
    private static final Logger LOG = Logger.getLogger(ItemCorrectnessToSATReductionImpl.class);

    public ItemCorrectnessToSATReductionImpl()
    {
        solver = SolverFactory.newLight();
        // After 1000 conflicts the solver gives up with TimeoutException, which getResponses turns
        // into an empty set.
        solver.setTimeoutOnConflicts(1000);
        gateTranslator = new GateTranslator(solver);
        // Each model() call blocks the model it returns, so repeated calls yield different
        // assignments.
        modelIterator = new ModelIterator(solver);
    }

    // Counts the set bits in the lower 32 bits of n.
    private static long pop(long n) {
        // Example: pop(11), binary 1011, is 3.
        n -= (n >> 1) & 0x55555555;
        n = (n & 0x33333333) + ((n >> 2) & 0x33333333);
        n = ((n + (n >> 4)) & 0xF0F0F0F);
        n += n >> 8;
        n += n >> 16;
        return n & 0x3F;
    }



    /**
     * Only response groups with a real bound get a clause. The defaults, min 0 and max
     * Integer.MAX_VALUE, never reach the size check's threshold. Returns the id of the and-gate
     * over all such clauses.
     */
    private int setMinMaxCardinalityConstraints(final List<PossibleResponseOption> possibleResponses) throws ContradictionException {

        final List<Integer> conjuncts = new ArrayList<>();
        for(final PossibleResponseOption possibleResponseOption : possibleResponses) {
            if (possibleResponseOption.getMinNumber() > 0 || possibleResponseOption.getMaxNumber() < possibleResponseOption.getResponseOptions().size()) {
                addMinMaxClause(conjuncts, possibleResponseOption);
            }
        }

        gateTranslator.and(iDProvider.getNextID(), getVecIntFromListInt(conjuncts));
        return iDProvider.getCurrentID();
    }


    /**
     * Builds an OR of AND-terms, one term for each selection of the group's options whose size
     * lies in [min, max]. Example: 3 options with min 1 and max 2 give 6 of the 8 selections, and
     * each term fixes all 3 literals. The term count grows as 2^n.
     */
    private void addMinMaxClause(final List<Integer> conjuncts, final PossibleResponseOption possibleResponseOption)
            throws ContradictionException {

        final List<Integer> sat4JLiterals = new ArrayList<>();
        for (final ResponseOption option : possibleResponseOption.getResponseOptions()) {
            final List<String> key = new ArrayList<>(2);
            key.add(possibleResponseOption.getResponseIdent());
            key.add(option.getTag());
            sat4JLiterals.add(responseAssignmentToSAT4JIndex.get(key));
        }
        final List<Integer> disjuncts = new ArrayList<>();
        // Enumerate every selection of options and keep those whose size lies within the min/max bounds.
        for (long i = 0; i < 1 << sat4JLiterals.size(); ++i) {
            final long pop = pop(i);
            if (possibleResponseOption.getMinNumber() <= pop && pop <= possibleResponseOption.getMaxNumber()) {
                for (int j = 0; j < sat4JLiterals.size(); ++j) {
                    // Bit j of i decides whether literal j is positive or negated in this term.
                    if (((i >> j) & 1) == 1) {
                        // The list is reused for every term, so each sign is reset from the
                        // absolute value. The previous term's sign must not carry over.
                        sat4JLiterals.set(j, Math.abs(sat4JLiterals.get(j)));
                    } else {
                        sat4JLiterals.set(j, -Math.abs(sat4JLiterals.get(j)));
                    }
                }
                gateTranslator.and(iDProvider.getNextID(), getVecIntFromListInt(sat4JLiterals));
                disjuncts.add(iDProvider.getCurrentID());
            }
        }
        gateTranslator.or(iDProvider.getNextID(), getVecIntFromListInt(disjuncts));
        conjuncts.add(iDProvider.getCurrentID());
    }

    private Set<Response> getResponses(
            final List<PossibleResponseOption> possibleResponses,
            final Node root, final int responsesNeeded,
            final boolean setCorrect) {
        // Response-option variables must get ids 1..varCount before any gate is created.
        // getIDForTreeExpression and getResponseFromModel both rely on that range.
        responseAssignmentToSAT4JIndex = new HashMap<>();
        final Map<Integer, ResponseAssignment> sAT4JIndexToResponseAssignment = new HashMap<>();
        iDProvider = new IDProvider();
        for (final PossibleResponseOption possibleResponseOption : possibleResponses) {
            final String responseIdent = possibleResponseOption.getResponseIdent();
            final List<ResponseOption> responseOptions = possibleResponseOption
                    .getResponseOptions();
            for (final ResponseOption responseOption : responseOptions) {
                // Store all possible response options
                final Integer id = iDProvider.getNextID();
                final ResponseAssignment responseAssignment = new ResponseAssignment(responseIdent, responseOption);
                final List<String> key = new ArrayList<>(2);
                key.add(responseIdent);
                key.add(responseOption.getTag());
                responseAssignmentToSAT4JIndex.put(key, id);
                sAT4JIndexToResponseAssignment.put(id, responseAssignment);

            }
        }

        final int varCount = iDProvider.getCurrentID();
        // Declares the option variables. Later gate ids come from the same provider, so they never
        // collide with option ids.
        solver.newVar(varCount);

        try {
            final int result = getIDForTreeExpression(root, varCount, true);

            // Create and and gate to connect the result of the tree expression with the result of the min max
            // cardinality constraints.

            final int minMaxCardinalityConstraint = setMinMaxCardinalityConstraints(possibleResponses);

            int toBeSatisfiedID = result;
            if(!setCorrect) {
                // Negate the tree expression when the incorrect responses are wanted.
                toBeSatisfiedID = iDProvider.getNextID();
                gateTranslator.not(toBeSatisfiedID, result);
            }

            // The final gate requires the tree result, the cardinality bounds and the no-reuse
            // rule all to hold.
            final int ruleOutReuse = ruleOutForbiddenReusesOfOptions(possibleResponses);

            final int[] conjuncts = {toBeSatisfiedID, minMaxCardinalityConstraint, ruleOutReuse};
            final int id = iDProvider.getNextID();
            gateTranslator.and(id, new VecInt(conjuncts));
            // Asserting the top gate is what actually constrains the solver. The gates above only
            // define ids.
            gateTranslator.gateTrue(id);
        } catch (final ContradictionException ex) {
            LOG.debug("Unable to find a solution for the given options. Returning empty set.");
            gateTranslator.reset();
            solver.reset();
            modelIterator.reset();
            return new HashSet<>();
        }

        final Set<Response> correctResponses = new HashSet<>();
        try {
            int responseCount = 0;
            // Stops when enough responses are collected or no further model exists. A
            // responsesNeeded of zero or less returns an empty set.
            while (modelIterator.isSatisfiable() && responseCount < responsesNeeded) {
                final int[] model = modelIterator.model();
                final Response response = getResponseFromModel(sAT4JIndexToResponseAssignment, model);
                correctResponses.add(response);
                responseCount++;
            }
        } catch (final TimeoutException ex) {
            LOG.debug("Unable to find a solution in the given amount of time. Returning empty set.");
            gateTranslator.reset();
            solver.reset();
            modelIterator.reset();
            return new HashSet<>();
        } finally {
            // Runs on every exit path, because the solver, gate translator and iterator are reused
            // across calls.
            gateTranslator.reset();
            solver.reset();
            modelIterator.reset();
        }

        return correctResponses;
    }

    /**
     * Returns the id of the gate for the correctness expression. Without a tree, the expression is the disjunction of
     * all response option variables, negated when setCorrect is false.
     */
    private int getIDForTreeExpression(final Node root, final int varCount,
                                       final boolean setCorrect) throws ContradictionException {
        if (root == null) {
            // Literals 1..varCount are exactly the option ids issued in getResponses, so this gate
            // means at least one option is selected.
            final int[] literals = new int[varCount];
            for(int i = 0; i < literals.length; i++) {
                literals[i] = i + 1;
            }
            int orID = iDProvider.getNextID();
            gateTranslator.or(orID, new VecInt(literals));
            if(!setCorrect) {
                final int notID = iDProvider.getNextID();
                gateTranslator.not(notID, orID);
                orID = notID;
            }
            return orID;

        }
        // The traversal resolves leaves through the same [responseIdent, tag] map and keeps
        // drawing ids from the shared provider.
        final TreeTraversal treeTraversal = new TreeTraversal(responseAssignmentToSAT4JIndex, iDProvider, gateTranslator);
        return treeTraversal.postorder(root);
    }

    /**
     * This returns up to responsesNeeded possible responses that pass the correctness criteria for the item.
     */
    @Override
    public Set<Response> getCorrectResponses(final List<PossibleResponseOption> possibleResponses, final Node root, final int responsesNeeded) {
        return getResponses(possibleResponses, root, responsesNeeded, true);
    }

    /**
     * Options that cannot be assigned to multiple responses are grouped by tag. No two responses
     * may then select the same tag. When no tag is shared, the and-gate is built over an empty
     * list.
     */
    private int  ruleOutForbiddenReusesOfOptions(final List<PossibleResponseOption> possibleResponses) throws ContradictionException {
        final Map<String, List<String>> tagToResponseIdents = new HashMap<>();

        for (final PossibleResponseOption possibleResponseOption : possibleResponses) {
            final List<ResponseOption> responseOptions = possibleResponseOption
                    .getResponseOptions();
            for (final ResponseOption responseOption : responseOptions) {
                if(!responseOption.isCanBeAssignedToMultipleResponses()) {
                    final String tag = responseOption.getTag();
                    if (!tagToResponseIdents.containsKey(tag)) {
                        tagToResponseIdents.put(tag, new ArrayList<String>());
                    }
                    tagToResponseIdents.get(tag).add(possibleResponseOption.getResponseIdent());
                }
            }
        }
        final List<Integer> conjuncts = getForbiddenPairConjuncts(tagToResponseIdents);
        final int id = iDProvider.getNextID();
        gateTranslator.and(id, getVecIntFromListInt(conjuncts));
        return id;
    }

    /**
     * Groups with one response need no constraint. Example: a tag listed under 3 responses gives 3
     * pairs, each using 2 new ids, plus 1 id for the group's and-gate.
     */
    private List<Integer> getForbiddenPairConjuncts(
            final Map<String, List<String>> tagToResponseIdents) throws ContradictionException {
        final List<Integer> conjuncts = new ArrayList<>();

        for(final String tag: tagToResponseIdents.keySet()) {
            final List<String> responseIdents = tagToResponseIdents.get(tag);
            final int size = responseIdents.size();
            if (size > 1) {
                final int[] sat4JIDs = new int[size];
                for (int i = 0; i < size; i++) {
                    // The key mirrors the [responseIdent, tag] form used when the variables were
                    // registered.
                    final List<String> key = new ArrayList<>();
                    key.add(responseIdents.get(i));
                    key.add(tag);
                    sat4JIDs[i] = responseAssignmentToSAT4JIndex.get(key).intValue();
                }

                // Forbid each pair of response options from occurring together.
                final int pairCount = (size * (size - 1)) / 2;
                final int[] clauses = new int[pairCount];
                int index = 0;
                for(int i = 0; i < sat4JIDs.length; i++) {
                    for(int j = i + 1; j < sat4JIDs.length; j++) {
                        // ~(i && j): an and gate followed by a not gate.
                        final int id = iDProvider.getNextID();
                        gateTranslator.and(id, sat4JIDs[i], sat4JIDs[j]);
                        final int newId = iDProvider.getNextID();
                        gateTranslator.not(newId, id);
                        clauses[index++] = newId;
                    }
                }
                final int nextID = iDProvider.getNextID();
                gateTranslator.and(nextID, new VecInt(clauses));
                conjuncts.add(nextID);
            }
        }
        return conjuncts;
    }

    /**
     * This returns up to responsesNeeded possible responses that do not pass the correctness criteria for the item.
     */
    @Override
    public Set<Response> getIncorrectResponses(final List<PossibleResponseOption> possibleResponses, final Node root, final int responsesNeeded) {
        return getResponses(possibleResponses, root, responsesNeeded, false);
    }

    /**
     * The model also holds gate variables. They are absent from the map and skipped. Only positive
     * literals count as selections, so a response with nothing selected does not appear.
     */
    private Response getResponseFromModel(final Map<Integer, ResponseAssignment> sAT4JIndexToResponseAssignment, final int[] model) {
        Map<String, List<String>> responseMap = new HashMap<>();
        for (final int p : model) {
            final ResponseAssignment responseAssignment = sAT4JIndexToResponseAssignment.get(Math.abs(p));
            if(responseAssignment != null) {
                final String responseID = responseAssignment.getResponseID();
                if (p > 0) {
                    if (!responseMap.containsKey(responseID)) {
                        responseMap.put(responseID, new ArrayList<String>());
                    }
                    final String responseOption = responseAssignment.getResponseOption().getTag();
                    responseMap.get(responseID).add(responseOption);
                }
            }
        }
        return new Response(responseMap);
    }

    /**
     * Copies the boxed ids into the int array that VecInt takes.
     */
    static VecInt getVecIntFromListInt(final List<Integer> childIDs) {
        final int n = childIDs.size();
        final int[] args = new int[n];
        for (int i = 0; i < n; i++) {
            args[i] = childIDs.get(i).intValue();
        }
        return new VecInt(args);
    }
}
