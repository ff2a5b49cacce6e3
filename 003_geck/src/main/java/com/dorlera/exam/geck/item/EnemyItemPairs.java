package com.dorlera.exam.geck.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Each pair holds two indices into the given list, not items. A pair listed by both items appears
 * once, smaller index first. A pair listed by only one item appears once, with the listing item's
 * index first, e.g. {1, 0} when only the second item lists the first. An item listing itself
 * yields no pair.
 */
public class EnemyItemPairs {
    private int[][] pairs;

    public EnemyItemPairs(final List<Item> items) {
        int N = items.size();

        List<int[]> pairsList = new ArrayList<>();

        for (int i=0;i<N;i++) {
            for (int j=0;j<N;j++) {
                Item itemI = items.get(i);
                Item itemJ = items.get(j);
                if (itemI.getEnemies().contains(itemJ) && (
                      // A pair listed in both directions is included once, with i < j
                      i<j ||
                      // A pair listed in only this direction is always included
                      !itemJ.getEnemies().contains(itemI))) {
                    pairsList.add(new int[] { i, j });
                }
            }
        }

        pairs = pairsList.toArray(new int[pairsList.size()][]);
    }

    public int[][] getPairs() {
        return pairs;
    }
}
