package com.dorlera.exam.geck.item;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.LPSolveConstraint;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.math.BankersSequence;
import com.dorlera.exam.geck.util.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import lpsolve.LpSolve;
import lpsolve.LpSolveException;

/**
 * An {@code ItemSource} which is able to solve content area constraints
 * using the <a href="http://lpsolve.sourceforge.net/">Java interface of LPSolve</a>, 
 * which is a Linear Programming solver. Some implementation details:
 * <li>Statistical constraints are added when they provide LPSolve constraints.
 * <li>Enemy item combinations are tried in order of increasing number of
 * permitted enemy items.
 */

public class LPSolveItemSource implements ItemSource {

    /**
     * Name of the key that gives the folder holding the lp_solve native libraries.
     */
    public static final String LPSOLVE_DLL_FOLDER = "lpsolve.dll.folder";

    /**
     * Column j + 1 of every model holds items.get(j). The list is reshuffled on each select, so
     * every row must be built after the shuffle. Index 0 of each dense row array is left at 0.
     */
    private final List<Item> items;
    private final Random rand;

    /**
     * The set is copied into a list so it can be shuffled and indexed by column. Passing a seeded
     * Random makes the selections repeatable.
     */
    public LPSolveItemSource (final Set<Item> items, final Random rand) {
        this.items = new ArrayList<Item>(items);
        this.rand = rand;
        // LpSolve loads the native library itself on first use; a failure throws
        // UnsatisfiedLinkError from the first native call.
    }

    /**
     * An unseeded Random makes the selections vary from run to run.
     */
    public LPSolveItemSource (final Set<Item> items) {
        this.items = new ArrayList<Item>(items);
        rand = new Random();
    }

    /**
     * For k0 = 0 up to maxNumberOfEnemyItems, tries every way of letting k0 enemy pairs appear
     * together. A fresh binary program is built for each way, and the first one lp_solve accepts
     * is returned. Throws InfeasibleConstraintsException when none is accepted.
     */
    @Override
    public Set<Item> select(
            final ContentAreaConstraints constrs, 
            final MaximumFormOverlap maximumFormOverlap,
            final int maxNumberOfEnemyItems,
            final List<StatisticalConstraint> statisticalConstraints,
            final boolean writeDebugFiles) throws InfeasibleConstraintsException {
        // The columns follow the shuffled item order; the random objective of
        // getObjectiveFunction is what makes successive legal selections vary.
        Collections.shuffle(items, rand);

        LpSolve solver = null;
        try {
            // Number of columns which forms the selection problem (one column per item)
            final int n = items.size();

            // Pre-process the environment for finding enemy item pairs.
            final EnemyItemPairs enemyItemPairs = new EnemyItemPairs(items);

            // Enumerate the enemy item subsets in order of increasing
            // number of enemy items to permit.
            final int k = enemyItemPairs.getPairs().length;

            boolean foundSolution = false;

            // Bit i of each string says whether pair i may appear together. For example, k = 3 and
            // k0 = 1 gives 100, 010 and 001. With k = 0, k0 = 0 gives one empty string, so the
            // model is still tried once. A k0 above k gives no strings and adds no attempt.
            final BankersSequence bankersSequence = new BankersSequence(k);

            search:
                for (int k0 = 0; k0 <= maxNumberOfEnemyItems; k0++) {
                    final int[][] subsets = bankersSequence.generate(k0);
                    for (int[] subset : subsets) {
                        deleteProblemAndFreeMemory(solver);
                        solver = null;
                        solver = LpSolve.makeLp(0, n); // Create solver with 0 constraints and n free variables.
                        solver = createProblem(solver, n);

                        // Insert variable names in solver.
                        for (int i = 1; i <= n; i++) {
                            solver.setColName(i, items.get(i - 1).getIdentity());
                        }                    

                        // Prepare objective function.
                        final double[] objFun = getObjectiveFunction(maximumFormOverlap);
                        solver.setObjFn(objFun);

                        // Add all freq constraints to the problem.
                        addContentAreaConstraints(constrs, solver);

                        // Add total number of items constraints to the problem.
                        addSelectionCountConstraint(constrs, solver);

                        // Add enemy items constraints to the problem.
                        addEnemyItemConstraints(solver, subset);

                        // Add maximum form overlap constraints to the problems.
                        final Integer maximumOverlap = 
                                maximumFormOverlap.getNumberOfPreviouslySeenItemsPermitted();
                        // At most maximumOverlap previously seen items may be selected.
                        if (maximumOverlap != null) {
                            final double[] maxFormOverlapConstraint = getMaximumFormOverlapConstraints(maximumFormOverlap);
                            solver.addConstraint(maxFormOverlapConstraint, LpSolve.LE, maximumOverlap);
                        }

                        // Add statistical constraints.
                        for (StatisticalConstraint statisticalConstraint : statisticalConstraints) {
                            if (statisticalConstraint.providesLPSolveConstraints()) {
                                final List<LPSolveConstraint> qConstraints = 
                                        statisticalConstraint.getLPSolveConstraints(items, constrs.getTotalItemCount());
                                for (LPSolveConstraint constraint : qConstraints) {
                                    solver.addConstraint(constraint.getRow(), constraint.getConstrType(), constraint.getRh());
                                }
                            }
                        }
                        // Maximizing the objective selects the fewest previously seen items,
                        // and among those the selection with the largest random coefficients.
                        solver.setMaxim();

                        if (writeDebugFiles) {
                            // Each attempt overwrites the file in the working directory, so it
                            // holds the last model tried.
                            solver.writeLp("model.lp");
                        }

                        // The limit is in seconds. A timed-out attempt is treated like an
                        // infeasible one, and the search goes on to the next subset.
                        solver.setTimeout(5);
                        final int result = solver.solve();
                        // Only INFEASIBLE and TIMEOUT reject a subset; every other result code is
                        // taken as a solution.
                        if ((result != lpsolve.LpSolve.INFEASIBLE) && (result != lpsolve.LpSolve.TIMEOUT)) {
                            // This enemy item subset works
                            foundSolution = true;
                            break search;
                        }
                    }
                }

            if (!foundSolution) {
                deleteProblemAndFreeMemory(solver);
                throw new InfeasibleConstraintsException("A selection could not be made");                
            }

            // Memory is freed in the finally block.
            return getSolution(solver, n);
        } catch (lpsolve.LpSolveException e) {
            // All exceptions indicate serious bugs
            throw new RuntimeException(e);            
        } finally {
            deleteProblemAndFreeMemory(solver);            
        }
    }

    /**
     * @param solver The LPSolve problem object.
     */
    private static void deleteProblemAndFreeMemory (final LpSolve solver) {
        if (solver != null) {
            solver.deleteLp();                
        }        
    }

    // Retrieves solution as a Set of items.
    private Set<Item> getSolution (final LpSolve solver, final int n) throws lpsolve.LpSolveException {
        // Entry i holds the value of column i + 1. The columns are binary, so v > 0 means the item
        // is selected. The LinkedHashSet keeps the shuffled order.
        final double[] variables = solver.getPtrVariables();
        final Set<Item> selection = new LinkedHashSet<Item>();
        for (int i = 0; i < n; i++) {
            final double v = variables[i];
            if (v > 0) {
                selection.add(items.get(i));
            }
        }

        return selection;
    }

    // Builds the objective function.
    private double[] getObjectiveFunction (final MaximumFormOverlap maximumFormOverlap) throws lpsolve.LpSolveException {
        // Each item gets a random coefficient in [0, 1/n), and under an overlap limit each
        // previously seen item -1 more; index 0 stays 0. The random coefficients of a selection
        // sum to less than 1, so a selection with fewer previously seen items still wins. For
        // example, items [a, b, c] with b seen give {0, 0.2, -0.9, 0.1}.
        final Integer maximumOverlap = maximumFormOverlap.getNumberOfPreviouslySeenItemsPermitted();
        final double[] objFun = new double[items.size() + 1];

        if (maximumOverlap != null) {
            final double[] maxFormOverlapConstraint = getMaximumFormOverlapConstraints(maximumFormOverlap);
            for (int i = 0; i < objFun.length; i++) {
                objFun[i] = -1 * maxFormOverlapConstraint[i];
            }
        }
        for (int i = 1; i < objFun.length; i++) {
            objFun[i] += rand.nextDouble() / items.size();
        }

        return objFun;
    }

    /**
     * Puts a 1 at column index + 1 for each item in the set of previously seen items.
     */
    private double[] getMaximumFormOverlapConstraints (final MaximumFormOverlap maximumFormOverlap) throws lpsolve.LpSolveException {
        final Set<Item> previouslySeenItems = maximumFormOverlap.getInitialPreviouslySeenItems();
        final double[] maxFormOverlapConstraint = new double[items.size() + 1];
        int index = 0;

        for (final Item item : items) {
            if (previouslySeenItems.contains(item)) {
                maxFormOverlapConstraint[index + 1] = 1;
            }
            index++;
        }

        return maxFormOverlapConstraint;
    }

    // Adds the total number of items constraint.
    private void addSelectionCountConstraint (final ContentAreaConstraints constrs, final LpSolve solver) throws lpsolve.LpSolveException {
        final double[] constraint = new double[items.size() + 1];

        for (int i = 0; i < items.size(); i++) {
            constraint[i + 1] = 1;
        }

        final int totalItemCount = constrs.getTotalItemCount();
        // EQ requires exactly totalItemCount items, not at most.
        solver.addConstraint(constraint, lpsolve.LpSolve.EQ, totalItemCount);
    }

    // Adds all the content area constraints.
    private void addContentAreaConstraints (final ContentAreaConstraints constrs, final LpSolve solver) throws lpsolve.LpSolveException {
        // String rows list one space-separated coefficient per column, with no slot for index 0.
        // For example, three items with only the second applicable give "0 1 0". Each content area
        // adds two rows, so that min <= count <= max.
        for (final ContentAreaConstraintImpl contentAreaConstraint : constrs.getConstraints()) {
            String strConstraint = "";
            for (final Item item : items) {
                if (contentAreaConstraint.isApplicable(item)) {
                    strConstraint += "1";
                } else {
                    strConstraint += "0";
                }
                strConstraint += " ";
            }
            strConstraint = strConstraint.trim();

            final Range range = contentAreaConstraint.getRange();
            solver.strAddConstraint(strConstraint, lpsolve.LpSolve.GE, range.getMin().doubleValue());
            solver.strAddConstraint(strConstraint, lpsolve.LpSolve.LE, range.getMax().doubleValue());
        }
    }

    /**
     * Binary columns mean each item is either left out or selected once. Columns are numbered from
     * 1.
     */
    private static LpSolve createProblem (final LpSolve solver, int n) throws lpsolve.LpSolveException {
        // Limit lp_solve messages to important ones.
        solver.setVerbose(lpsolve.LpSolve.IMPORTANT);

        // State that all variables are binary.
        for (int i = 0; i < n; i++) {
            solver.setBinary(i + 1, true);  // Makes column i + 1 binary. 
        }   
        return solver;
    }

    // Adds all of the binary enemy item constraints.
    private void addEnemyItemConstraints (final LpSolve solver, final int[] enemyItemPairsSubset) throws lpsolve.LpSolveException {
        // This list is built from the same item order as the EnemyItemPairs in select, so bit i of
        // the subset matches pair i. The subset length must equal the number of pairs.
        final List<String> enemyItemConstraints = getEnemyItemConstraints();
        for (int i = 0; i < enemyItemConstraints.size(); i++) {
            final String strEnemyItemConstraint = enemyItemConstraints.get(i);
            // Two binary columns sum to at most 2, so a right-hand side of 2 lets both items in
            // the pair be selected, and 1 keeps them apart.
            final double rh = (enemyItemPairsSubset[i] == 1) ? 2 : 1; // Capped at one or two occurrences
            solver.strAddConstraint(strEnemyItemConstraint, lpsolve.LpSolve.LE, rh); // LE cardinality constraints
        }        
    }

    // Generates binary enemy item constraints.
    private List<String> getEnemyItemConstraints () {
        final List<String> enemyItemConstraints = new ArrayList<String>();
        final EnemyItemPairs enemyItemPairs = new EnemyItemPairs(items);

        for (int i = 0; i < enemyItemPairs.getPairs().length; i++) {
            final int[] pair = enemyItemPairs.getPairs()[i];
            String strEnemyItemConstraint = "";
            for (int j = 0; j < items.size(); j++) {
                // The pair entries are positions in items, counted from 0.
                if ((j == pair[0]) || (j == pair[1])) {
                    strEnemyItemConstraint += "1";
                } else {
                    strEnemyItemConstraint += "0";
                }
                strEnemyItemConstraint += " ";
            }
            strEnemyItemConstraint = strEnemyItemConstraint.trim();
            enemyItemConstraints.add(strEnemyItemConstraint);
        }

        return enemyItemConstraints;
    }

    @Override
    public void reset() {
        // Nothing to reset for this implementation.        
    }

    @Override
    public String getName() {
        return "LPSolveItemSource";
    }
}
