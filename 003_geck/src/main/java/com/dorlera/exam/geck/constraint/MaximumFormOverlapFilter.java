package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.item.EligibilityFilter;
import com.dorlera.exam.geck.item.Item;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implements {@link EligibilityFilter} to support maximum overlap constraints.
 * In this implementation, "new" means "not in the selected {@link Item}s and not
 * in the collection of {@link Item}s seen by the test-taker before the test"
 * and "old" means "in the collection of {@link Item}s seen by the test-taker
 * before the test."
 *
 */
public class MaximumFormOverlapFilter implements EligibilityFilter {

   /**
    * The {@link MaximumFormOverlap} to which this will adhere.
    */
   private MaximumFormOverlap maximumFormOverlap;
   /**
    * Already selected {@link Item}s, not in order by {@link Item} difficulty.
    */
   private Set<Item> selectedItems;

   /**
    * Public constructor.
    *
    * @param maximumFormOverlap The {@link MaximumFormOverlap} to which this will
    * adhere.
    */
   public MaximumFormOverlapFilter(MaximumFormOverlap maximumFormOverlap) {
      this.maximumFormOverlap = maximumFormOverlap;
      // Membership follows Item equals and hashCode; selecting the same item twice keeps a single
      // entry.
      selectedItems = new HashSet<>();
   }

   @Override
   public LinkedList<Item> filter(List<Item> items) {

      // Null means no overlap limit, and every item is passed through in a new list.
      Integer numberOfPreviouslySeenItemsPermitted = maximumFormOverlap.getNumberOfPreviouslySeenItemsPermitted();

      // If null, do nothing
      if (numberOfPreviouslySeenItemsPermitted == null) {

         return new LinkedList<Item>(items);

      } else {

         LinkedList<Item> filteredItems = new LinkedList<>();

         // Add all new items. That is, set new = all - selected - oldSeen
         for (Item item : items) {
            // Items that are neither selected nor previously seen are always eligible.
            if (!selectedItems.contains(item)
               && !maximumFormOverlap.getInitialPreviouslySeenItems().contains(item)) {
               filteredItems.add(item);
            }
         }

         // Add enough old items.
         int duplicateCount = 0;
         // Selected items that were previously seen already use part of the allowance.
         for (Item item : selectedItems) {
            // If it's selected and in the old seen items, increment count.
            if (maximumFormOverlap.getInitialPreviouslySeenItems().contains(item)) {
               duplicateCount++;
            }
         }

         int index = 0;
         // Old candidates are taken in input order and appended after all new items. Example: an
         // allowance of 3 with 1 old item selected adds at most 2 old items. None are added once
         // the allowance is used up.
         while (duplicateCount < numberOfPreviouslySeenItemsPermitted && index < items.size()) {
            final Item candidateItem = items.get(index++);
            // If item is not selected, and is in the old seen items, add it to the filtered items.
            if ((!selectedItems.contains(candidateItem)) && maximumFormOverlap.getInitialPreviouslySeenItems().contains(candidateItem)) {
               filteredItems.add(candidateItem);
               duplicateCount++;
            }

         }

         return filteredItems;

      }
   }

   @Override
   public void select(Item item) {
      selectedItems.add(item);
   }

   @Override
   public void unSelect(Item item) {
      selectedItems.remove(item);
   }

   @Override
   public void reset() {
      // Replaces the set rather than clearing it.
      selectedItems = new HashSet<Item>();
   }

   /**
    * Returns the {@link MaximumFormOverlap} object used to configure this
    * object.
    *
    * @return The {@link MaximumFormOverlap} object used to configure this
    * object.
    */
   public MaximumFormOverlap getMaximumFormOverlap() {
      return maximumFormOverlap;
   }
}
