package com.dorlera.exam.geck.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the items chosen so far and pushes items that have a chosen enemy to the back of the
 * candidate order.
 */
public class DefaultFilter implements EligibilityFilter {

    private final Set<Item> selected = new HashSet<Item>();
    private final Map<Item, List<Item>> enemies = new HashMap<Item, List<Item>>();

    @Override
    public LinkedList<Item> filter(List<Item> items) {
        if (items == null) {
            throw new NullPointerException("Null: items");
        }
        // removeAll drops the items that are in "selected" from "filtered".
        LinkedList<Item> filtered = new LinkedList<Item>(items);
        filtered.removeAll(selected);

        // Now move items that have a selected enemy to the end of the list.
        List<Item> ineligible = new ArrayList<Item>();
        // Items with a selected enemy stay in the list and keep their relative order. They can
        // still be picked once nothing ahead of them remains.
        for (Item item : filtered) {
            // Are there any enemies for this item that have been
            // previously selected?  If so, should not select item.
            if (!isEligible(item)) {
                ineligible.add(item);
            }
        }
        for (Item item : ineligible) {
            filtered.remove(item);
            filtered.addLast(item);
        }
        return filtered;
    }

    /**
     * Enemy links are one-way: only the enemies registered under this item are checked.
     */
    private boolean isEligible(Item item) {
        List<Item> enemiesOfItem = enemies.get(item);
        if (enemiesOfItem != null) {
            for (Item enemy : enemiesOfItem) {
                if (selected.contains(enemy)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void select(Item item) {
        if (item == null) {
            throw new NullPointerException("Null: item");
        }
        selected.add(item);
    }

    @Override
    public void unSelect(Item item) {
        if (item == null) {
            throw new NullPointerException("Null: item");
        }
        selected.remove(item);
    }

    @Override
    public void reset() {
        selected.clear();
    }

    public void addEnemies(Item item, List<Item> enemies) {
        // The first list given for an item is copied and stored. Later calls append into that
        // stored copy.
        List<Item> enemyList = this.enemies.get(item);
        if (enemyList == null) {
            this.enemies.put(item, new ArrayList<Item>(enemies));
        } else {
            enemyList.addAll(enemies);
        }
    }
}
