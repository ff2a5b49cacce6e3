package com.dorlera.exam.geck.item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implements restrictions of selecting enemy items for a test form
 */
public class EnemyItemsFilter implements EligibilityFilter {

    /**
     * Items passed to select and not since passed to unSelect. They are matched by Item equality.
     */
    private final Set<Item> selectedItems = new HashSet<>();

    /**
     * Drops selected items and any item whose own enemy list names a selected item. Only the
     * candidate's list is consulted: if a selected item lists the candidate but the candidate does
     * not list it, the candidate stays.
     */
    @Override
    public LinkedList<Item> filter(final List<Item> itemPool) {
        if (itemPool == null) {
            throw new NullPointerException("Null: items");
        }

        LinkedList<Item> filteredItemPool = new LinkedList<>(itemPool);

        // remove all already selected items
        filteredItemPool.removeAll(selectedItems);

        // select items for which there are no conflict with currently selected items
        // collect them so we do not modify filteredItemPool within iterator
        List<Item> itemsWithEnemiesAlreadySelected = new ArrayList<>();
        for (Item item : filteredItemPool) {
            if (!noEnemiesOfThisItemAreSelected(item)) {
                itemsWithEnemiesAlreadySelected.add(item);
            }
        }

        // actually remove all items with enemies already selected
        for (Item item : itemsWithEnemiesAlreadySelected) {
            filteredItemPool.remove(item);
        }

        return filteredItemPool;
    }

    private boolean noEnemiesOfThisItemAreSelected(Item item) {
        final List<Item> enemiesOfItem = item.getEnemies();

        // A null enemy list counts as no enemies.
        if (enemiesOfItem != null) {
            for (Item enemy : enemiesOfItem) {
                if (selectedItems.contains(enemy)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void select(final Item item) {
        if (item == null) {
            throw new NullPointerException("Null: item");
        }

        selectedItems.add(item);
    }

    @Override
    public void unSelect(final Item item) {
        if (item == null) {
            throw new NullPointerException("Null: item");
        }

        selectedItems.remove(item);
    }

    @Override
    public void reset() {
        selectedItems.clear();
    }

}
