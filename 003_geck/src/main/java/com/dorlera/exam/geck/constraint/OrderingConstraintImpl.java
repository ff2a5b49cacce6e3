package com.dorlera.exam.geck.constraint;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@link OrderingConstraint} imposes no constraints
 * on {@link Item}s; it only holds the order in which
 * content areas are given.
 *
 */
public final class OrderingConstraintImpl implements OrderingConstraint {

   /**
    * Name of the {@link Constraint} subclass type this object represents.
    */
   private static final String NAME = "Order";
   /**
    * A {@link List} of Strings describing how {@link Item} should be ordered
    * with respect to each other.
    */
   private ArrayList<String> order;

   /**
    * Public constructor.
    *
    * @param order with element being string denoting the Content Area to be
    * ordered by
    */
   public OrderingConstraintImpl(final List<String> order) {
      // An ArrayList is kept, not copied, and later changes made by the caller show through
      // getOrder. Any other List is copied into a new ArrayList.
      this.order = order == null || order instanceof ArrayList
            ? (ArrayList<String>) order : new ArrayList<String>(order);
   }

   @Override
   public List<String> getOrder() {
      return order;
   }

   @Override
   public String getTypeName() {
      return NAME;
   }

   @Override
   public String toString() {
      // Joins the entries with ", ". Example: ["A", "B"] gives "A, B", and an empty list gives "".
      String ret = "";
      for (String s : order) {
         ret += s + ", ";
      }
      if (ret.isEmpty()) {
         return ret;
      }
      // Removes the trailing separator; this is reached only when at least one entry exists.
      return ret.substring(0, ret.length() - 2);
   }

}
