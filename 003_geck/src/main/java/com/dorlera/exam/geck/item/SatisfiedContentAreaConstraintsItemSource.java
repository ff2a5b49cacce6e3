package com.dorlera.exam.geck.item;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.util.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * This is an abstract item source that is intended to serve as a base class for concrete implementations
 * that focus on selecting items derived to satisfy the {@link ContentAreaConstraint}s described by
 * {@link ContentAreaConstraints}.  In the base class, only the constructors, enemy item handling, and some simple
 * initialization is implemented.
 * <p>
 * The point is to create a selection of {@link Item}s that match the {@link ContentAreaConstraints} as much as
 * possible.
 * 
 */
public abstract class SatisfiedContentAreaConstraintsItemSource implements ItemSource {

    private final List<Item> itemPool;

    private final Random rand;

    private final EligibilityFilter enemyItemsFilter;

    private final EligibilityFilter maximumFormOverlapFilter;

    private final MessageQueue messageQueue;

    /**
     * Used to instantiate this abstract class.
     * 
     * @param items is a required set of {@link Item}s.
     * @param filter is a required item filter used to respect enemies and other item eligibility constraints.
     * @param messageQueue is a required message queue used to communicate errors to the user.
     * @param rand is a required source of randomness.
     * @param maximumFormOverlapFilter is the item filter used to respect the maximum form overlap.
     */
    protected SatisfiedContentAreaConstraintsItemSource(Set<Item> items, EligibilityFilter filter,
            MessageQueue messageQueue, Random rand, EligibilityFilter maximumFormOverlapFilter) {
        if (items == null) {
            throw new NullPointerException("Null: items");
        }
        if (filter == null) {
            throw new NullPointerException("Null: filter");
        }
        if (messageQueue == null) {
            throw new NullPointerException("Null: messageQueue");
        }

        // Copying into a list lets the pool be shuffled in place, so the order subclasses scan the
        // pool in depends on the supplied random source.
        this.itemPool = new ArrayList<>(items);
        Collections.shuffle(itemPool, rand);
        this.enemyItemsFilter = filter;
        this.messageQueue = messageQueue;
        this.rand = rand;
        this.maximumFormOverlapFilter = maximumFormOverlapFilter;
    }

    /**
     * Concrete implementations must implement this method.  It is passed a set of content area constraints with which
     * it attempts to match the supplied content area constraints as closely as possible.
     * 
     * @param contentAreaConstraints is a required set of area constraints that are intended to guide which items are
     *            selected from this itemSource.
     * @return a list of {@link Item}s or an empty list if a solution could not be found in
     *         some implementation defined number of steps.
     */
    abstract List<Item> getItemsSatisfyingContentAreaConstraints(ContentAreaConstraints contentAreaConstraints);

    /**
     * Sums, across all constraints, how far each applicable count falls below its minimum or rises
     * above its maximum. Example: with a range of 2..4, a count of 1 adds 1 and a count of 6 adds
     * 2. Zero means every range is met.
     */
    static int getConflictCount(ContentAreaConstraints contentAreaConstraints, List<Item> selectedItems) {
        // count the number of conflicts
        int conflicts = 0;
        List<ContentAreaConstraintImpl> constraints = contentAreaConstraints.getConstraints();
        for (ContentAreaConstraintImpl constraint : constraints) {
            int count = constraint.getApplicableCount(selectedItems);
            Range range = constraint.getRange();
            int minCount = range.getMin().intValue();
            if (count < minCount) {
                conflicts += minCount - count;
            }
            int maxCount = range.getMax().intValue();
            if (count > maxCount) {
                conflicts += count - maxCount;
            }
        }
        return conflicts;
    }

    @Override
    public Set<Item> select(ContentAreaConstraints contentAreaConstraints,
            MaximumFormOverlap maximumFormOverlapConstraint, int maxNumberOfEnemyItems,
            List<StatisticalConstraint> statisticalConstraints, boolean writeDebugFiles) {
        // The LinkedHashSet keeps the candidate order and drops repeated items. An empty candidate
        // list yields an empty selection.
        Set<Item> selection = new LinkedHashSet<>();
        List<Item> candidate = getItemsSatisfyingContentAreaConstraints(contentAreaConstraints);
        selection.addAll(candidate);
        return selection;
    }

    @Override
    public void reset() {
        // re-shuffle the pool
        Collections.shuffle(itemPool, rand);
        // reset all filters
        enemyItemsFilter.reset();
        maximumFormOverlapFilter.reset();
    }

    @Override
    public String getName() {
        return "Satisfied Content Area Constraints Item Source";
    }

    /**
     * This is the live pool, not a copy. Subclasses shuffle it in place.
     */
    List<Item> getItemPool() {
        return itemPool;
    }

    Random getRand() {
        return rand;
    }

    EligibilityFilter getEnemyItemsFilter() {
        return enemyItemsFilter;
    }

    EligibilityFilter getMaximumFormOverlapFilter() {
        return maximumFormOverlapFilter;
    }

    MessageQueue getMessageQueue() {
        return messageQueue;
    }

}
