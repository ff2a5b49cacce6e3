package com.dorlera.exam.geck.item;

import java.util.LinkedList;
import java.util.List;

/**
 * Indicates whether or not an Item is eligible for consideration in assembly.
 *
 * Some items may be ineligible for various reasons: because an enemy
 * has already been chosen; because the number of times it can appear has already
 * been reached; because it belongs to an exposed set.
 *
 * It is likely that each reason will be implemented in a single filter
 * for easy testing.
 */
public interface EligibilityFilter {
    /**
     * Filters out ineligible items.
     * <P>
     * The incoming List of items is not modified; a filtered copy is returned.
     *
     * @param items A List of instances of Item. Must not be null.
     * @return LinkedList.
     */
    LinkedList<Item> filter(final List<Item> items);

    /**
     * Tell the filter that an item has been selected. Called when new item added to test form.
     *
     * @param item Selected item. Must not be null.
     */
    void select(final Item item);

    /**
     * Tell the filter that an item is no longer selected. Called
     * when removing this item from test form.
     *
     * @param item Unselected item. Must not be null.
     */
    void unSelect(final Item item);

    /**
     * Clears all internal state managed by the filter. Used to reset the filter for reuse.
     */
    void reset();

}
