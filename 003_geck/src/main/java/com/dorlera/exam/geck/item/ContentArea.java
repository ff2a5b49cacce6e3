package com.dorlera.exam.geck.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Content areas are identified by name. equals and hashCode ignore case, so "Math" and "math" are
 * the same area in sets and in contains checks.
 */
public final class ContentArea implements Comparable {

    /**
     * Creates a new instance of ContentArea with the specified String as the contentArea.
     *
     * @param contentArea A non-null, non-empty String
     */
    public ContentArea(final String contentArea) {
        if (contentArea == null) {
            throw new NullPointerException("Null: contentArea");
        } else if (contentArea.isEmpty()) {
            throw new IllegalArgumentException("Empty: contentArea");
        }
        this.contentArea = contentArea;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        // Names are compared case-insensitively
        final ContentArea that = (ContentArea) o;

        return this.contentArea.toLowerCase().equals(that.contentArea.toLowerCase());
    }

    /**
     * Gets the name of this content area.
     *
     * @return String.
     */
    public String getContentArea() {
        return contentArea;
    }

    /**
     * Determines the items within the specified List of items that are a member of this ContentArea.
     *
     * @param items What to inspect. Must not be null.
     * @return List of Items that are a member of this ContentArea. Will not be null.
     */
    public List<Item> findAll(final List<Item> items) {
        // Keeps the input order and any duplicates. An empty input gives an empty list.
        List<Item> result = new ArrayList<>();
        for (Item item : items) {
            if (isMember(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Lower-cases the name just as equals does, so equal areas always share a hash code.
     */
    @Override
    public int hashCode() {
        return this.contentArea.toLowerCase().hashCode();
    }

    /**
     * Determines whether or not the specified Item is a member of this ContentArea.
     *
     * @param item An item. Non-null.
     * @return boolean.
     */
    public boolean isMember(final Item item) {
        // Relies on the case-insensitive equals, so an item listing "MATH" is a member of "Math".
        return item.getContentAreaMemberships().contains(this);
    }

    @Override
    public String toString() {
        return getContentArea();
    }

    /**
     * Any other argument, including null, throws UnsupportedOperationException rather than
     * ClassCastException.
     */
    @Override
    public int compareTo(final Object o) {
        if (o instanceof ContentArea) {
            return this.contentArea.toLowerCase().compareTo(((ContentArea)o).contentArea.toLowerCase());
        } else {
            throw new UnsupportedOperationException("Instances of ContentArea cannot be compared to things that are " +
                "not instances of ContentArea.");
        }
    }

    private final String contentArea;

}
