package com.dorlera.exam.geck.item;

import vue.exam.core.util.CaseInsensitiveMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of Item.
 */
public final class DefaultItem implements Item {

    /**
     * Creates a new instance of DefaultItem with the specified identity, which must be unique across a given test
     * form, with the specified contentAreaMemberships and metadata. For example, any items that have the identity
     * "12345" should be the "same item".
     * <P>
     * This constructor intentionally excludes information about enemy items because that information is not generally
     * carried with the item itself.
     *
     * @param identity An identifier unique across all instances of DefaultItem. Must not be null or empty.
     * @param contentAreaMemberships A List of ContentAreas of which this Item is a member. The List will be copied.
     *                               May be null or empty.
     * @param metadata Arbitrary metadata associated with this item. The Map will be copied. May be null or empty.
     */
    public DefaultItem(
            final String identity,
            final List<ContentArea> contentAreaMemberships,
            final Map<String, String> metadata) {
        // Only the identity is required. Memberships and metadata are copied, so later changes to
        // the caller's list or map do not reach this item. Null for either means none.
        if (identity == null) {
            throw new NullPointerException("Null: identity");
        } else if (identity.isEmpty()) {
            throw new IllegalArgumentException("Empty: identity");
        }

        this.identity = identity;

        if (contentAreaMemberships != null) {
            this.contentAreaMemberships.addAll(contentAreaMemberships);
        }

        if (metadata != null) {
            this.metadata.putAll(metadata);
        }
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public List<ContentArea> getContentAreaMemberships() {
        return Collections.unmodifiableList(contentAreaMemberships);
    }

    @Override
    public Set<String> getMetadataKeys() {
        return Collections.unmodifiableSet(metadata.keySet());
    }

    @Override
    public String getMetadataValue(final String key) {
        return metadata.get(key);
    }

    @Override
    public Set<String> keySet() {
        return metadata.keySet();
    }

    /**
     * Hash and equality use the identity alone. Two items with the same identity but different
     * memberships or metadata are the same element in a HashSet, which the constraint and filter
     * sets depend on.
     */
    @Override
    public int hashCode() {
        return identity.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DefaultItem)) {
            return false;
        }

        final DefaultItem other = (DefaultItem) obj;

        return identity.equals(other.identity);
    }

    @Override
    public String toString() {
        return String.format("%s{ identity=%s, contentAreaMemberships=%s, metadata=%s}",
            getClass().getSimpleName(),
            identity,
            contentAreaMemberships,
            metadata);
    }

    /**
     * Formats this item as a String suitable for use in an item pool file, including a line separator at the end.
     *
     * @return String.
     */
    public String formatForItemPoolFile() {
        // Example for identity 12345 with areas A and B and one metadata entry: "[12345]", then
        // "contentAreaMemberships=A,B", then "key=value". Each line ends with the platform line
        // separator. Metadata lines follow the map's iteration order, and the memberships line is
        // omitted when there are none.
        final String lineSeparator = System.getProperty("line.separator");
        
        final StringBuilder  stringBuilder = new StringBuilder(
            "[" + identity + "]");
        stringBuilder.append(lineSeparator);
        
        // If there are content area memberships, then write a line with them
        if (!contentAreaMemberships.isEmpty()) {
            stringBuilder.append("contentAreaMemberships=");
            for (int i=0;i<contentAreaMemberships.size();i++) {
                stringBuilder.append(contentAreaMemberships.get(i).getContentArea());
                if (i < contentAreaMemberships.size()-1) {
                    stringBuilder.append(',');
                }
            }
            stringBuilder.append(lineSeparator);
        }

        // Write each metadata, if there are any
        for (String key : metadata.keySet()) {
            stringBuilder.append(key).append('=').append(metadata.get(key));
            stringBuilder.append(lineSeparator);
        }
        return(stringBuilder.toString());
    }

    /**
     * Appends without dropping duplicates. The relation is recorded on this item only; the other
     * items' enemy lists are not touched.
     */
    @Override
    public void addEnemies(List<Item> enemies) {
        enemyList.addAll(enemies);
    }

    @Override
    public List<Item> getEnemies() {
        return enemyList;
    }

    private final String identity;

    private final List<ContentArea> contentAreaMemberships = new ArrayList<>(2);

    private final Map<String, String> metadata = new CaseInsensitiveMap<>();

    private final List<Item> enemyList = new ArrayList<>();

}
