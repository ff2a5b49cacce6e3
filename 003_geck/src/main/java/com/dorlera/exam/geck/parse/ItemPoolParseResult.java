package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.item.Item;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Result of the parsing operation on an item pool XML file.
 *
 */
public class ItemPoolParseResult {
    /**
     * Set of items that were found in the XML file.
     */
    private final Set<Item> itemPool;

    /**
     * Mapping between an item and its enemy items.
     */
    private final Map<Item, List<Item>> enemies;

    /**
     * @param itemPool List of items parsed from items pool file
     *
     * @param enemies Mapping between items and their respective
     * enemies
     */
    public ItemPoolParseResult(final Set<Item> itemPool,
        final Map<Item, List<Item>> enemies) {
        if (itemPool == null) {
            throw new IllegalArgumentException("Null: itemPool");
        }

        if (enemies == null) {
            throw new IllegalArgumentException("Null: enemies");
        }

        this.itemPool = itemPool;
        this.enemies = enemies;
        // Items absent from the map are left as they are. Building a second result from the same
        // items calls addEnemies again.
        for (final Item item : itemPool) {
            final List<Item> itemEnemies = enemies.get(item);
            if (itemEnemies != null) {
                item.addEnemies(itemEnemies);
            }
        }
    }

    /* ------------------------------------------------------------ */
    /**
     * @return A list of items found in the XML file
     */
    public Set<Item> getItemPool() {
        return itemPool;
    }

    /* ------------------------------------------------------------ */
    /**
     * @return A map of items to their respective enemy items.
     */
    public Map<Item, List<Item>> getEnemies() {
        return enemies;
    }
}
