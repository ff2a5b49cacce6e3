package com.dorlera.exam.geck.item;

import com.dorlera.exam.geck.constraint.Constraint;
import com.dorlera.exam.geck.constraint.TrialCountable;
import com.dorlera.exam.geck.util.Range;

import java.util.List;
import java.util.Set;

/**
 * A count rule over items that belong to every listed content area at once: the number of such
 * items must lie within getRange(). More listed areas means fewer items qualify. For example, a
 * constraint over {A, B} admits only items in both A and B, which is a subset of the items a
 * constraint over {A} admits.
 */
public interface ContentAreaConstraint extends TrialCountable, Constraint {

    /**
     * Determines the items within the specified List to which this constraint applies.
     *
     * @param items What to inspect. Must not be null.
     * @return List of applicable Items. Will not be null.
     */
    List<Item> findAll(List<Item> items);

    /**
     * Gets the number of items among the specified List to which this constraint applies.
     *
     * @param current The current test assembly. Must not be null.
     * @return Count.
     */
    int getApplicableCount(List<Item> current);

    /**
     * Gets the identifier for this constraint (disambiguates this constraint from others with the same range and
     * content areas).
     *
     * @return String.
     */
    String getId();

    /**
     * Gets the range of items to which this constraint applies.
     *
     * @return Range.
     */
    Range getRange();

    /**
     * Indicates whether or not this constraint has been declaratively specified as being an exact
     * restriction.
     *
     * @return booolean
     */
    boolean declaredAsExact();

    /**
     * Gets the content area(s) to which this constraint applies.
     *
     * @return List of ContentAreas. Will not be null.
     */
    List<ContentArea> getContentAreas();

    /**
     * True when the range is a percentage of the test length rather than a raw item count, as the
     * implementing constructor documents it.
     */
    boolean getUsePercentage();

    /**
     * Indicates whether or not the specified item is a member of all of the content areas that are referenced by
     * this constraint.
     *
     * @param item An item. Must not be null.
     * @return boolean.
     */
    boolean isApplicable(Item item);

    /**
     * Indicates whether or not the specified item pool satisfies this constraint by finding all items in the pool that are
     * members of the applicable content area and then determining whether the number of such items is in the range of
     * this constraint.
     *
     * @param items A set of items. Must not be null.
     *
     * @return boolean.
     */
    boolean satisfied(Set<Item> items);

    /**
     * Do the content areas of one of the two constraints include all of the content areas of the other
     * (e.g. is this a hierarchical relationship)?
     *
     * @param otherContentAreaConstraint Other constraint. Must not be null.
     * @return boolean.
     */
    boolean isComparable(ContentAreaConstraint otherContentAreaConstraint);

    /**
     * Is this ContentAreaConstraint more restrictive than the specified one (i.e. does it have fewer applicable items)?
     *
     * @param otherContentAreaConstraint Constraint to compare to. Must not be null.
     * @return boolean.
     */
    boolean isMoreRestrictive(ContentAreaConstraint otherContentAreaConstraint);

    /**
     * Is this ContentAreaConstraint in conflict with the specified one? For example, a pair of ContentAreaConstraints
     * might conflict if the maximum number of items in one is less than the minimum number in the other and one of the
     * constraints is never more than another?
     *
     * @param otherContentAreaConstraint Other constraint. Must not be null.
     * @return boolean.
     */
    boolean isInConflict(ContentAreaConstraint otherContentAreaConstraint);

}
