/*
 * Shared base for statistical constraints: it keeps running counts of satisfied and unsatisfied
 * checks, which subclasses update through incrementCount, and supplies defaults of no lp_solve
 * rows and metadata keys reported without values.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.item.Item;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseStatisticalConstraint implements StatisticalConstraint {
    private int satisfiedCount = 0;
    private int unsatisfiedCount = 0;

    /**
     * Called once per evaluated check; AverageConstraint skips it for an empty item list, so such
     * calls are not counted.
     */
    protected void incrementCount(boolean satisfied) {
        if (satisfied) {
            satisfiedCount++;
        } else {
            unsatisfiedCount++;
        }
    }

    @Override
    public int getSatisfiedCount() {
        return satisfiedCount;
    }

    @Override
    public int getUnsatisfiedCount() {
        return unsatisfiedCount;
    }

    @Override
    public List<LPSolveConstraint> getLPSolveConstraints(List<Item> items, int selectionNumber) {
        return new ArrayList<LPSolveConstraint>();
    }

    @Override
    public boolean providesLPSolveConstraints() {
        return false;
    }

    @Override
    public List<String> getMetadataKeysAndValues() {
        return getMetadataKeys();
    }
}
