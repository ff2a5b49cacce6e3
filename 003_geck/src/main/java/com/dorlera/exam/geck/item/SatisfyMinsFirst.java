package com.dorlera.exam.geck.item;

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
 * An item source that's more positively in love with satisfying minimum ranges first.
 * 
 */
public class SatisfyMinsFirst extends SatisfiedContentAreaConstraintsItemSource {

    private final int maxSteps;

    private static final int INVALID_VALUE_INDEX = -1;

    /**
     * Rebuilt after every select or swap from the full pool, passed through the enemy filter and
     * then the form overlap filter.
     */
    private List<Item> filteredItemPool;

    /**
     * {@inheritDoc}.  This constructor also requires a sane maxSteps value.
     * 
     * @param maxSteps is the maximum number of times to try and create a solution.
     */
    public SatisfyMinsFirst(Set<Item> items, int maxSteps, EligibilityFilter filter, MessageQueue messageQueue,
                    Random rand, EligibilityFilter maximumFormOverlapFilter) {
        super(items, filter, messageQueue, rand, maximumFormOverlapFilter);

        // At least one repair step is required.
        if (maxSteps < 1) {
            throw new IllegalArgumentException("maxSteps must be a non-zero positive value, found: " + maxSteps);
        }
        this.maxSteps = maxSteps;
    }

    @Override
    public List<Item> getItemsSatisfyingContentAreaConstraints(ContentAreaConstraints contentAreaConstraints) {

        final int totalItemCount = contentAreaConstraints.getTotalItemCount();

        List<Item> current = new ArrayList<>(totalItemCount);

        List<ContentAreaConstraintImpl> constraints = contentAreaConstraints.getConstraints();

        // filter enemy item conflicts and duplicate form overlap
        filter();

        // Satisfy min range and then maybe select another random item
        for (ContentAreaConstraintImpl constraint : constraints) {
            // Constraints are handled in list order, so earlier constraints get first claim on the
            // slots below totalItemCount.
            satisfyMinConstraints(totalItemCount, current, constraint);
        }

        // Padding also stops when the filtered pool runs dry, so current can end up shorter than
        // totalItemCount.
        while (current.size() < totalItemCount && !filteredItemPool.isEmpty()) {
            selectAnotherItem(current);
        }

        // greedy min-conflicts
        for (int i = 0; i < maxSteps; i++) {
            // Interruption ends the search, and the method then returns the empty list.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            // check the current assignments for a solution
            if (contentAreaConstraints.satisfied(new LinkedHashSet<>(current))) {
                return current;
            }

            // uniformly random within desperation
            final double desperation = (double) i / maxSteps;

            int randomConflictedSelectedItemIndex =
                getRandomOverstockedSelectedItemIndex(contentAreaConstraints, current, desperation);
            // The roulette below yields no index when no selected item is overstocked (total 0),
            // even if some minimums are still unmet.
            if (randomConflictedSelectedItemIndex == INVALID_VALUE_INDEX) {
                if (current.isEmpty()) {
                    break;
                }
                randomConflictedSelectedItemIndex = getRand().nextInt(current.size());
            }

            int minConflictedUnselectedItemIndex =
                getMinConflictedUnselectedItemIndex(contentAreaConstraints, current,
                    randomConflictedSelectedItemIndex, desperation);

            // The scan accepts any count below Integer.MAX_VALUE, so it returns no index only when
            // the filtered pool is empty.
            if (minConflictedUnselectedItemIndex == INVALID_VALUE_INDEX) {
                String message = "Could not generate the LOFT section.  Could not satisfy content area constraints.";
                getMessageQueue().addMessage(Priority.ERROR, message);
                return Collections.emptyList();
            }

            // The pool is not rebuilt between picking the index and this lookup, so the index
            // still refers to the same item.
            Item newItem = filteredItemPool.get(minConflictedUnselectedItemIndex);
            swapSelectedConflictedItemOutForLessConflictedUnselectedItem(current, randomConflictedSelectedItemIndex,
                newItem);
        }

        // no solution was found
        return Collections.emptyList();

    }

    private void swapSelectedConflictedItemOutForLessConflictedUnselectedItem(List<Item> current,
                    int randomConflictedSelectedItemIndex, Item newItem) {
        Item randomConflictedSelectedItem;
        randomConflictedSelectedItem = current.get(randomConflictedSelectedItemIndex);
        // The old item is unselected before the new one is selected, so the filters stop counting
        // the old item. It can come back once the pool is refiltered.
        unselect(randomConflictedSelectedItem);
        current.set(randomConflictedSelectedItemIndex, newItem);
        swapSelect(newItem);
        // Reshuffling changes which item wins a tie in the next min-conflict scan. swapSelect does
        // not refilter, so filter() must come last.
        Collections.shuffle(getItemPool(), getRand());
        filter();
    }

    private void filter() {
        filteredItemPool = getEnemyItemsFilter().filter(getItemPool());
        filteredItemPool = getMaximumFormOverlapFilter().filter(filteredItemPool);
    }

    void swapSelect(Item newItem) {
        // selected the new item as well
        getEnemyItemsFilter().select(newItem);
        getMaximumFormOverlapFilter().select(newItem);

    }

    void unselect(Item item) {
        // clear the filters state for the item
        getEnemyItemsFilter().unSelect(item);
        getMaximumFormOverlapFilter().unSelect(item);
    }

    /**
     * Returns the filteredItemPool index containing the item that will result in the fewest number of conflicts once
     * it is swapped into the current selection.
     * 
     * @param cSP is a required constraint space problem.
     * @param current is the rquired current assignments.
     * @param varIndex is the selected item index that will be replaced in the current list.
     * @param desperation determines the probability that a random item will be chosen.
     * @return the chosen value index.
     */
    int getMinConflictedUnselectedItemIndex(ContentAreaConstraints cSP, List<Item> current, int varIndex,
                    double desperation) {
        // assign a random value with probability desperation
        if (getRand().nextDouble() <= desperation) {
            // The random branch ignores conflict counts entirely.
            return getRand().nextInt(filteredItemPool.size());
        }

        // min-conflict value selection
        int min = Integer.MAX_VALUE;
        int valueIndex = INVALID_VALUE_INDEX;
        for (int vIndex = 0; vIndex < filteredItemPool.size(); vIndex++) {
            // Each candidate is scored on a copy of current. Strict less-than keeps the earliest
            // index among equal scores.
            final int conflictCount = conflicts(varIndex, filteredItemPool.get(vIndex), current, cSP);
            if (conflictCount < min) {
                valueIndex = vIndex;
                min = conflictCount;
            }
        }
        return valueIndex;
    }

    /**
     * Returns the current index of an item that is conflicted.
     * 
     * @param cSP is a required set of content area constraints.
     * @param current is the required list of selected items.
     * @param desperation determines the probability that a random item will be chosen.
     * @return the current items index.
     */
    private int getRandomOverstockedSelectedItemIndex(ContentAreaConstraints cSP, List<Item> current,
                    double desperation) {

        // assign a random var with probability desperation, otherwise
        // one chosen by overstock probability
        if (getRand().nextDouble() <= desperation) {
            // The random branch may pick an item that is not overstocked.
            return getRand().nextInt(current.size());
        }
        // overstock var selection
        final int[] overstocks = getOverstocks(cSP, current);
        int total = 0;

        for (int overstock : overstocks) {
            total += overstock;
        }

        // Roulette selection by conditional probability: subtracting each overstock from total
        // gives index i an overall chance of overstock/original total. Example: for overstocks
        // [2,0,1] and total 3, index 0 wins with probability 2/3. Otherwise total becomes 1, index
        // 1 has chance 0, and index 2 has chance 1.
        for (int i = 0; i < overstocks.length; i++) {
            final int overstock = overstocks[i];

            if (getRand().nextDouble() <= (double) overstock / total) {
                return i;
            }
            total -= overstock;
        }

        return INVALID_VALUE_INDEX;
    }

    /**
     * This selects another item.
     * 
     * @param current is a non-null list of current items.
     */
    void selectAnotherItem(List<Item> current) {
        // Takes the head of the shuffled filtered pool. select() then rebuilds the pool for the
        // next call.
        Item selected = filteredItemPool.get(0);
        current.add(selected);
        select(selected);
    }

    /**
     * Given a constraint, this method will continue to add items to the {@code current} list to satisfy the constraint.
     * 
     * @param totalItemCount is the total number of items requested.
     * @param current is the current set of items being accrued.  It will be buffed up with more items to a max of
     *            `totalItemCount` with items that match the {@link ContentAreaConstraint}s from the supplied
     *            `constraint`.
     * @param constraint is a required content area constraint from which to gather the range and from which to derived
     *            the eligibility of items.
     */
    void satisfyMinConstraints(int totalItemCount, List<Item> current, ContentAreaConstraintImpl constraint) {
        Range range = constraint.getRange();
        int min = range.getMin().intValue();
        int currentCount = constraint.getApplicableCount(current);
        // search for enough items to satisfy the current minimum
        int filteredItemPoolIndex = 0;
        // Adds up to min minus the current applicable count. The loop does nothing if the minimum
        // is already met. Once the scan reaches the end of the pool, the remaining iterations add
        // nothing, because the index is not reset.
        for (int i = 0; i < (min - currentCount); i++) {
            while (filteredItemPoolIndex < filteredItemPool.size() && current.size() < totalItemCount) {
                Item candidateItem = filteredItemPool.get(filteredItemPoolIndex);
                if (constraint.isApplicable(candidateItem)) {
                    current.add(candidateItem);
                    select(candidateItem);
                    // reset search for simplicity
                    filteredItemPoolIndex = 0;
                    break;
                } else {
                    ++filteredItemPoolIndex;
                }
            }
        }
    }

    /**
     * Records the selection of this item for use in external filters and refreshes the filtered item pool.
     * 
     * @param selected is a required {@link Item}.
     * 
     */
    private void select(Item selected) {
        // Each select rebuilds the pool from the full item pool: the enemy filter goes first, then
        // the form overlap filter is applied to its result.
        getEnemyItemsFilter().select(selected);

        // Removed the enemy selected items from the list
        filteredItemPool = getEnemyItemsFilter().filter(getItemPool());

        getMaximumFormOverlapFilter().select(selected);

        filteredItemPool = getMaximumFormOverlapFilter().filter(filteredItemPool);
    }

    private static int conflicts(int varIndex, Item candidateItem, List<Item> current, ContentAreaConstraints cSP) {
        // Works on a copy, so the trial swap leaves current unchanged.
        List<Item> candidate = new ArrayList<>(current.size());
        candidate.addAll(current);
        candidate.set(varIndex, candidateItem);
        return getConflictCount(cSP, candidate);
    }

    /**
     * Returns a array of item overstock counts.
     * 
     * @param cSP is a non-null contraints.
     * @param current is a non-null list of selected items.
     * @return a non-null array that relates to the provided current list and represents the number of overstock counts
     *         associated with that item.
     */
    private static int[] getOverstocks(ContentAreaConstraints cSP, List<Item> current) {
        // An item's overstock is summed over every constraint it applies to. Example: one
        // applicable constraint with max 3 and count 5 gives 2.
        int[] overstocks = new int[current.size()];
        List<ContentAreaConstraintImpl> constraints = cSP.getConstraints();
        for (int i = 0; i < current.size(); i++) {
            for (ContentAreaConstraintImpl constraint : constraints) {
                overstocks[i] += getOverstock(current.get(i), constraint, current);
            }
        }
        return overstocks;
    }

    /**
     * Return the number of items over `getMax()` that this item helps to fill with respect to its applicability and the
     * supplied constraint.
     * 
     * @param item is the required item to consider.
     * @param constraint is a required content area constraint.
     * @param current contains the items currently chosen.
     * @return a positive over stock count if this `constraint` is applicable to `item` and over flows.
     *         Returns zero, otherwise.
     */
    private static int getOverstock(Item item, ContentAreaConstraintImpl constraint, List<Item> current) {
        int count = 0;
        if (constraint.isApplicable(item)) {
            // The applicable count is recomputed for every item and constraint pair.
            int areaCount = constraint.getApplicableCount(current);
            int max = constraint.getRange().getMax().intValue();
            if (areaCount > max) {
                count += areaCount - max;
            }
        }
        return count;
    }

    @Override
    public String getName() {
        return "Satisfied Mins First";
    }

}
