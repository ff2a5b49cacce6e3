package com.dorlera.exam.geck.item;

import java.util.List;
import java.util.Set;

/**
 * Represents a constraints specification for a collection of content areas (e.g. Content Area 1 - 4 items, Content Area
 * 2 - 3-5 items, etc.). Intended to contain instances of ContentAreaConstraintImpl mainly.
 *
 * @see ContentAreaConstraintImpl
 */
public interface ContentAreaConstraints {

    /**
     * The exact number of items a selection must have. The default implementation fails any set of
     * another size before checking constraints.
     */
    int getTotalItemCount();

    /**
     * Returns this so that calls can be chained.
     */
    ContentAreaConstraints addConstraint(final ContentAreaConstraintImpl constraint);

    /**
     * Gets a read-only List view of the constraints.
     *
     * @return List.
     */
    List<ContentAreaConstraintImpl> getConstraints();

    /**
     * Indicates whether or not the specified items satisfy all of the constraints contained within this specification.
     *
     * @param items Items to examine. Must not be null.
     * @return boolean.
     */
    boolean satisfied(final Set<Item> items);

}
