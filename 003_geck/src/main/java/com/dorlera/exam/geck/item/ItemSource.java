package com.dorlera.exam.geck.item;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;

import java.util.List;
import java.util.Set;

/**
 * Indicates what an item source must/may do.
 *
 * <P>An ItemSource acts as a managed container of items that can be selected to
 * satisfy arbitrary content area/statistical constraints.
 * </p>
 *
 * <p>The idea isn't to introduce a single item at a time and then test for conflict.
 * The idea is to select a group of items given the conditions and then store that
 * group for later output. It is important that the items that are
 * selected for assembly satisfy the conditions.
 * </p>
 *
 * <p>If you consider a test form's item pool to be a random set of content areas
 * and then consider a test form specification to be comprised of a bunch of
 * actual items, the ItemSource is the thing that transforms the former into
 * the latter.</p>
 */
public interface ItemSource {

    /**
     * Selects items according to the specified arguments.
     *
     * @param itemConstraints Content area constraints the selected items must satisfy.
     * @return Set of selected Items.
     */
    Set<Item> select(ContentAreaConstraints itemConstraints,
                     MaximumFormOverlap maximumFormOverlap,
                     int startingNumberItemsToSelect,
                     List<StatisticalConstraint> statisticalConstraints,
                     boolean allowTooManyCandidates
                     ) throws InfeasibleConstraintsException;


    /**
     * Resets the ItemSource.
     */
    void reset();

    /**
     * Gets the name of this ItemSource.
     *
     * @return String.
     */
    String getName();

}
