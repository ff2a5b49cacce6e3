/*
 * Builds a fixed-size item selection that meets content-area count ranges by min-conflicts local
 * search. The constructor copies and shuffles the pool. select runs minConflict, which first
 * greedily fills each constraint's minimum from the filter-ordered pool, then pads up to the total
 * count, then repeatedly picks a conflicted slot at random and swaps in the pool item that gives
 * the fewest range violations. The EligibilityFilter is shared state that must mirror the current
 * list: each placed item is selected in it, each replaced one is unselected, and the filtered pool
 * is rebuilt after every change. Failure yields an empty selection and a queued message.
 */
package com.dorlera.exam.geck.item;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.util.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implementation of an {@link ItemSource} using the Min-Conflicts algorithm.
 */
public class MinConflictsItemSource implements ItemSource {
    /**
     * Shuffled copy of the candidates; every filtered view is derived from it, so its order
     * decides which item the greedy fill tries first and which item wins a tie.
     */
    private List<Item> itemPool;
    private Random rand;
    /**
     * Upper bound on repair steps; the constructor rejects values below 1.
     */
    private int maxSteps;
    private final EligibilityFilter filter;
    /**
     * Sentinel for "no replacement found"; since conflict counts stay below Integer.MAX_VALUE, it
     * survives the search only when the filtered pool is empty.
     */
    private static final int INVALID_VALUE_INDEX = -1;
    private final MessageQueue messageQueue;

    /**
     * The shuffle uses rand, so the starting order and every later reshuffle are reproducible from
     * the same seed.
     */
    public MinConflictsItemSource(Set<Item> items, int maxSteps, EligibilityFilter filter, MessageQueue messageQueue, Random rand) {
        if (items == null) { throw new NullPointerException("Null: items"); }
        if (filter == null) { throw new NullPointerException("Null: filter"); }
        if (messageQueue == null) { throw new NullPointerException("Null: messageQueue"); }
        if (maxSteps < 1) { throw new IllegalArgumentException("maxSteps must be a non-zero positive value, found: " + maxSteps); }
        this.itemPool = new ArrayList<Item>(items);
        Collections.shuffle(itemPool, rand);
        this.maxSteps = maxSteps;
        this.filter = filter;
        this.messageQueue = messageQueue;
        this.rand = rand;
    }

    @Override
    public Set<Item> select(ContentAreaConstraints constraints, MaximumFormOverlap maximumFormOverlap, int maxNumberOfEnemyItems,
            List<StatisticalConstraint> statisticalConstraints, boolean writeDebugFiles) {
        // Failure paths in minConflict return an empty list, so an empty set here means no valid
        // selection, or a total item count of zero.
        Set<Item> selection = new LinkedHashSet<Item>();
        selection.addAll(minConflict(constraints));
        if (selection.isEmpty()) {
            messageQueue.addMessage(Priority.FATAL, "Could not make a selection that satisfied the content area constraints.");
        }
        return selection;
    }

    private List<Item> minConflict(ContentAreaConstraints contentAreaConstraints) {
        int totalItemCount = contentAreaConstraints.getTotalItemCount();
        List<Item> current = new ArrayList<Item>(totalItemCount);
        List<ContentAreaConstraintImpl> constraints = contentAreaConstraints.getConstraints();
        // Filtered pool: the filter's view of itemPool, rebuilt after every select/unSelect so
        // already placed items are excluded.
        List<Item> filteredItemPool = filter.filter(itemPool);
        for (ContentAreaConstraint constraint : constraints) {
            Range range = constraint.getRange();
            int min = range.getMin().intValue();
            // Items placed for earlier constraints that also apply here count toward this minimum.
            // For example, with min 3 and two applicable items already placed, only one more item
            // is picked.
            int currentCount = constraint.getApplicableCount(current);
            int filteredItemPoolIndex = 0;
            for (int i = 0; i < min - currentCount; i++) {
                // After each pick the scan restarts at 0 because the rebuilt pool has new indices;
                // it gives up when the pool is exhausted or the total count is reached.
                while (filteredItemPoolIndex < filteredItemPool.size() && current.size() < totalItemCount) {
                    Item candidateItem = filteredItemPool.get(filteredItemPoolIndex);
                    if (constraint.isApplicable(candidateItem)) {
                        current.add(candidateItem);
                        filter.select(candidateItem);
                        filteredItemPool = filter.filter(itemPool);
                        filteredItemPoolIndex = 0;
                        break;
                    } else {
                        filteredItemPoolIndex++;
                    }
                }
            }
        }
        // Fills the remaining slots with the front of the filtered pool, regardless of
        // constraints; the repair loop below fixes any violations.
        while (current.size() < totalItemCount && !filteredItemPool.isEmpty()) {
            Item selected = filteredItemPool.get(0);
            current.add(selected);
            filter.select(selected);
            filteredItemPool = filter.filter(itemPool);
        }
        for (int i = 0; i < maxSteps; i++) {
            if (contentAreaConstraints.satisfied(new LinkedHashSet<Item>(current))) {
                return current;
            } else {
                // An index is added once for each constraint it conflicts with, so the random pick
                // below favours items involved in several conflicts.
                List<Integer> conflictedVariableIndices = getConflictedVariableIndices(contentAreaConstraints, current);
                int conflictedSize = conflictedVariableIndices.size();
                // Unsatisfied yet no item is blamed, so swaps cannot help; the loop ends and the
                // step-limit error below is reported.
                if (conflictedSize == 0) {
                    break;
                }
                int nextRandInt = rand.nextInt(conflictedSize);
                int varIndex = conflictedVariableIndices.get(nextRandInt);
                int min = Integer.MAX_VALUE;
                int valueIndex = INVALID_VALUE_INDEX;
                // Strict less-than keeps the earliest item among ties; because itemPool is
                // reshuffled each step, ties are broken differently from step to step.
                for (int vIndex = 0; vIndex < filteredItemPool.size(); vIndex++) {
                    int conflictCount = conflicts(varIndex, filteredItemPool.get(vIndex), current, contentAreaConstraints);
                    if (conflictCount < min) {
                        valueIndex = vIndex;
                        min = conflictCount;
                    }
                }
                if (valueIndex == INVALID_VALUE_INDEX) {
                    String message = "Could not generate the LOFT section.  Could not satisfy content area constraints.";
                    this.messageQueue.addMessage(Priority.ERROR, "Could not generate the LOFT section.  Could not satisfy content area constraints.");
                    return Collections.emptyList();
                }
                Item newItem = filteredItemPool.get(valueIndex);
                // The order matters: unselect the old item before the swap and select the new one
                // after it, so the filter stays in step with current before the pool is rebuilt.
                filter.unSelect(current.get(varIndex));  // Current item in spot must be removed from filter.
                current.set(varIndex, newItem);
                filter.select(newItem);  // Add new item to filter.
                Collections.shuffle(itemPool, rand);
                filteredItemPool = filter.filter(itemPool);
            }
        }
        String message = "Could not generate the LOFT section in a reasonable amount of times.  Tried " + maxSteps + " times to satisfy content constraints.";
        this.messageQueue.addMessage(Priority.ERROR, message);
        return Collections.emptyList();
    }

    /**
     * This is the implementation of the min-conflict function from the algorithm.  This function copies the current data
     * and replaces the item at index 'varIndex' with 'candidateItem'.  Then it counts the number of content constraint conflicts (instances violated) in this new data structure.
     *
     * @param varIndex - The index in the current data set that is to be tested for conflicts.
     * @param candidateItem - The value to be plugged in at index 'varIndex'.
     * @param current - The current data set.
     * @param contentAreaConstraints - The constraints.
     * @return the number of conflicts when 'candidateItem' is in place of the item at index 'varIndex'.
     */
    private static int conflicts(int varIndex, Item candidateItem, List<Item> current, ContentAreaConstraints contentAreaConstraints) {
        // Works on a copy so that scoring a candidate never changes current.
        List<Item> candidate = new ArrayList<Item>(current.size());
        candidate.addAll(current);
        candidate.set(varIndex, candidateItem);
        int conflictCount = 0;
        List<ContentAreaConstraintImpl> constraints = contentAreaConstraints.getConstraints();
        for (ContentAreaConstraint constraint : constraints) {
            int count = constraint.getApplicableCount(candidate);
            Range range = constraint.getRange();
            int min = range.getMin().intValue();
            // Each unit outside the range counts as one conflict. With range 2..4, a count of 1
            // adds 1 and a count of 6 adds 2; a count of 3 adds nothing.
            if (count < min) {
                conflictCount = conflictCount + (min - count);
            }
            int max = range.getMax().intValue();
            if (count > max) {
                conflictCount = conflictCount + (count - max);
            }
        }
        return conflictCount;
    }

    /**
     * Example: for three items and two constraints, an item blamed by both constraints appears
     * twice, giving a list such as [0, 0, 2].
     */
    private static List<Integer> getConflictedVariableIndices(ContentAreaConstraints contentAreaConstraints, List<Item> current) {
        List<Integer> conflictedVariableIndices = new ArrayList<Integer>();
        for (int i = 0; i < current.size(); i++) {
            List<ContentAreaConstraintImpl> constraints = contentAreaConstraints.getConstraints();
            for (ContentAreaConstraint constraint : constraints) {
                if (isConflicted(current.get(i), constraint, current)) {
                    conflictedVariableIndices.add(i);
                }
            }
        }
        return conflictedVariableIndices;
    }

    /**
     * An item is blamed if the constraint applies to it and that constraint's count over current
     * is above its maximum, or if the constraint does not apply to it and the count is below its
     * minimum.
     */
    private static boolean isConflicted(Item item, ContentAreaConstraint constraint, List<Item> current) {
        boolean isConflicted = false;
        boolean applicable = constraint.isApplicable(item);
        int areaCount = constraint.getApplicableCount(current);
        if ((applicable && areaCount > constraint.getRange().getMax().intValue())
                || (!applicable && areaCount < constraint.getRange().getMin().intValue())) {
            isConflicted = true;
        }
        return isConflicted;
    }

    /**
     * Reshuffles the pool and clears the filter so the next select starts from a new order with
     * nothing marked selected; SelectionTask calls this between trials.
     */
    @Override
    public void reset() {
        Collections.shuffle(itemPool, rand);
        filter.reset();
    }

    @Override
    public String getName() {
        return "Min Conflicts Item Source";
    }
}
