package com.dorlera.exam.geck.item;

import java.util.List;
import java.util.Set;

/**
 * An instance of Item represents something that can be placed on a form. The underlying
 * implementation can be anything (e.g. text, image, video, anything) but it must have a
 * fixed identity.
 */
public interface Item {

    /**
     * Gets the identity of this item (e.g. UUID).
     *
     * @return String.
     */
    String getIdentity();

    /**
     * Gets the value of the specified metadata key (ex. "Aair Date").
     * <P>
     * May be null if no value is bound to the specified metadata key.
     *
     * @param key The metadata key of interest (ex. "Exam Tag").
     *
     * @return String.
     */
    String getMetadataValue(final String key);

    /**
     * Gets the keys to the metadata associated with this item.
     *
     * @return Set of strings.
     */
    Set<String> getMetadataKeys();

    /**
     * Gets a List of links associating this item with content areas.
     * <P>
     * No guarantee is made regarding which constraints an Item satisfies.
     * Should an item be a member of a constraint in which the test designer
     * wants to explicitly say it is not really eligible in this form/context,
     * specify that using metadata (and handle it within the filter, for
     * example).
     *
     * @return List. May be empty.
     */
    List<ContentArea> getContentAreaMemberships();

    /**
     * Gets the set of metadata keys for which values are currently maintained.
     *
     * @return Set
     */
    Set<String> keySet();

    /**
     * Adds items to this item's enemy list - items that must not be selected together with this one.
     *
     * @param items Items to add as enemies.
     */
    void addEnemies(List<Item> items);

    /**
     * Retrieves this item's list of enemies (i.e., items that must not be selected together with this one).
     *
     * @return List<Item>
     */
    List<Item> getEnemies();

}
