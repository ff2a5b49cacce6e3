/*
 * Orders items by the content area constraints that apply to them, where a constraint's position
 * in the constructor arguments is its priority. For each item the applicable constraints are
 * found, those whose content areas are a strict subset of another applicable one's are dropped,
 * and the rest are sorted by position. compare then walks the two lists side by side.
 */
package com.dorlera.exam.geck.select;

import com.dorlera.exam.geck.item.ContentAreaConstraintImpl;
import com.dorlera.exam.geck.item.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ContentAreaComparator implements Comparator<Item> {
   private final List<ContentAreaConstraintImpl> contentAreaConstraints;

   public ContentAreaComparator(ContentAreaConstraintImpl... contentAreaConstraints) {
      // Null and empty arguments both throw NullPointerException, so at least one constraint is
      // held; single null entries are accepted and skipped when matching.
      if (contentAreaConstraints == null) throw new NullPointerException("Null: contentAreaConstraints");
      if (contentAreaConstraints.length == 0) throw new NullPointerException("Empty: contentAreaConstraints");
      this.contentAreaConstraints = new LinkedList<ContentAreaConstraintImpl>(Arrays.asList(contentAreaConstraints));
   }

   @Override
   public int compare(Item itemA, Item itemB) {
      List<PriorityConstraint> a = findApplicableConstraints(itemA);
      int aLen = a.size();
      List<PriorityConstraint> b = findApplicableConstraints(itemB);
      int bLen = b.size();
      // An item with no applicable constraint sorts after one that has any; two such items compare
      // equal just below.
      if (aLen == 0 && bLen != 0) return 1;
      if (aLen != 0 && bLen == 0) return -1;
      int length = Math.min(a.size(), b.size());
      if (length == 0) return 0;
      int result = 0;
      // The first differing position decides. Example: priorities [0, 2] against [1] compare 0
      // with 1, so A sorts first; [0] against [0, 3] gives 0.
      for (int i = 0; i < length; i++) {
         result = a.get(i).compareTo(b.get(i));
         if (result != 0) {
            break;
         }
      }

      return result;
   }

   private List<PriorityConstraint> findApplicableConstraints(Item item) {

      List<PriorityConstraint> applicable = new ArrayList<PriorityConstraint>();
      for (int i = 0; i < contentAreaConstraints.size(); i++) {
         ContentAreaConstraintImpl constraint = contentAreaConstraints.get(i);
         if (constraint != null && constraint.isApplicable(item)) {
            applicable.add(new PriorityConstraint(i, constraint));
         }
      }
      // Drops each constraint whose area set is a strict subset of another's: with {B} and {B, X}
      // both applicable, {B} goes; equal sets both stay.
      List<PriorityConstraint> remove = new ArrayList<PriorityConstraint>();
      for (int i = 0; i < applicable.size(); i++) {
         for (int j = 0; j < applicable.size(); j++) {
            if (i != j) {
               PriorityConstraint a = applicable.get(i);
               PriorityConstraint b = applicable.get(j);
               if (a.constraint.getContentAreas().containsAll(b.constraint.getContentAreas())) {
                  if (!b.constraint.getContentAreas().containsAll(a.constraint.getContentAreas())) {
                     remove.add(b);
                  }
               }
            }
         }
      }

      applicable.removeAll(remove);

      Collections.sort(applicable);

      return applicable;
   }

   /**
    * Natural order is ascending constructor index, so lower positions win.
    */
   private static class PriorityConstraint implements Comparable<PriorityConstraint> {
      private final Integer priority;
      private final ContentAreaConstraintImpl constraint;

      private PriorityConstraint(int priority, ContentAreaConstraintImpl constraint) {
         this.priority = priority;
         this.constraint = constraint;
      }

      @Override
      public int compareTo(PriorityConstraint o) {
         return priority.compareTo(o.priority);
      }
   }
}
