package com.dorlera.exam.geck.select;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;

import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 *This interface is to be implemented by all selection (i.e., test construction) algorithms.  
 */
public interface Selector {
    /**
     * Sets the comparator to use when sorting (in the {@code select} method)
     * the items once all statistical constraints have been satisfied.
     *
     * @param comparator a {@code Comparator} used to sort items; may be null; 
     *                   if null the {@code select} method returns items in
     *                   no particular order.  This ordering should be compatible (it may only be a subset), with the
     *                   {@code compareTo} methods of each item being compared. See the Javadocs for {@code Comparator} for details.
     */
    void setItemComparator(Comparator<Item> comparator);

    /**
     * Adds an {@code ItemSource} from which to select items.  At least one must be added.  If more than one item
     * source is added, selection will cycle through them, in the order they were added, until a solution
     * is found (which satisfies all constraints) or until the selection timeout is reached (see the
     * {@code select} method).
     *
     * @param itemSource the item source to append; may not be null
     * @throws NullPointerException if the {@code itemSource} is null
     * @throws IllegalStateException if the {@code itemSource} has already been added
     */
    void addItemSource(ItemSource itemSource);

    /**
     * Sets the content area constraints for the items selected for this {@code Selector}; required. These constraints
     * are used to fulfill content constraints during selection.  They are passed to the {@code select} method of
     * {@code ItemSource} as
     * in the following example:
     *
     * <pre>
     *  {@code
     *  class SomeItemSource {
     *      public Set<Item> select(ContentAreaConstraints contentConstraints, ...) {
     *           ....
     *      }
     *  }
     * }
     * </pre>
     *
     * @param contentAreaConstraints the constraints to set; may not be null
     * @throws NullPointerException if {@code contentAreaConstraints} is null
     * @throws IllegalStateException  if {@code contentAreaConstraints} has already been set.
     */
    void setContentAreaConstraints(ContentAreaConstraints contentAreaConstraints);

    /**
     * Sets the {@code Random} for this selector.
     *
     * @param random the {@code Random} object to set; may not be null
     * @throws NullPointerException  if {@code random} is null
     * @throws IllegalStateException if {@code random} has already been set
     */
    void setRandom(Random random);

    /**
     * Adds a statistical constraint to be satisfied during item selection.
     * Any number of {@code StatisticalConstraint} objects may be added.  
     *
     * @param constraints the constraints to add; may not be null
     * @throws NullPointerException  if {@code constraints} is null
     */
    void addStatisticalConstraint(StatisticalConstraint constraints);

    /**
     * The primary method of this selector.  It runs a selection task to fulfill all the statistical constraints
     * (these set using the {@code addStatisticalConstraint} method) while satisfying all the content constraints (these set using
     * the {@code setContentAreaConstraints} method).
     *
     * @param timeout the number of seconds to wait for a selection
     * @param reallyBigMaximumFormOverlap the {@code MaximumFormOverlap} object for enforcing the (enemy) overlap constraint
     * @param maxNumberOfEnemyItemsPermitted the maximum number of enemy items permitted on this form
     * @param writeSelectionTargetsToFile true if the item sources may write debug files during selection
     * @return a list of items, each satisfying the constraints that were imposed; the list is sorted according to the
     * comparator set via the {@code setItemComparator} method
     * @throws TimeoutException if no selection was made within the timeout
     * @throws InterruptedException if the waiting thread was interrupted
     * @throws ExecutionException if the selection task failed
     */
    List<Item> select(long timeout, MaximumFormOverlap reallyBigMaximumFormOverlap, int maxNumberOfEnemyItemsPermitted, boolean
            writeSelectionTargetsToFile) throws TimeoutException,
            InterruptedException, ExecutionException;

    /**
     * Accesses whether an item source has already been set.
     *
     * @param itemSource the item source to test; may not be null
     * @return true if the {@code itemSource} has been added to the item sources for this {@code Selector};
     * false otherwise
     */
    boolean containsItemSource(ItemSource itemSource);

    /**
     * Accesses whether the random has already been set.
     *
     * @return true if the random has already been set; false otherwise
     */
    boolean randomIsSet();

}
