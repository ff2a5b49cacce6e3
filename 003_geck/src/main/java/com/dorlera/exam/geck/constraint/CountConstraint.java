package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.CountFunction;
import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import lpsolve.LpSolve;

/**
 * A <code>Constraint</code> implementation that checks that the
 * number of <code>Item</code>s that have a certain value for some
 * metadata key are within range.
 *
 *
 */
public class CountConstraint extends BaseStatisticalConstraint {

   /* ---------------------------------------- */
 /* Private static final fields */
   /* ---------------------------------------- */
   private static final String NAME = "Count";

   /* ---------------------------------------- */
 /* Private fields */
   /* ---------------------------------------- */
   private CountFunction countFunction;
   /**
    * Stays null until satisfied runs for the first time, so getLastComputedValue returns null
    * before any evaluation.
    */
   private BigDecimal lastComputedValue;
   private String of;
   private String withValue;
   private MessageQueue messageQueue;
   /**
    * Set only as the last step of configure, so a call rejected by a validation check leaves the
    * object unconfigured and configure can be called again.
    */
   private boolean configured;
   private Range range;

   /**
    * Constructor.
    *
    * @param messageQueue Each time {@link
    * #satisfied(java.util.List)} is called, a message is added to this
    * object's internal list of messages. Cannot be null.
    *
    * @throws IllegalArgumentException If messageQueue is null.
    */
   public CountConstraint(MessageQueue messageQueue) {
      // Check for null
      if (messageQueue == null) {
         throw new IllegalArgumentException("Null: messageQueue");
      }
      this.messageQueue = messageQueue;
   }

   /* ---------------------------------------- */
 /* Private instance methods */
   /* ---------------------------------------- */
   private void checkConfigured() {
      // Every public accessor except the LP methods, validateItem, equals, hashCode and toString
      // goes through this check.
      if (!configured) {
         throw new IllegalStateException("This constraint has not been configured.");
      }
   }

   /**
    * Configures this object. This method needs to be called before
    * this object can be used and should be called only once.
    *
    * @param range The range. Cannot be null.
    * @param mdKey The metadata key. Cannot be null nor empty.
    * @param mdValue The metadata value. Cannot be null nor empty.
    *
    * @throws java.lang.IllegalArgumentException If range is null, if
    * mdKey is null or empty or if mdValue is null or empty.
    * @throws java.lang.IllegalStateException if this object has
    * already been configured.
    */
   public void configure(Range range, final String mdKey, final String mdValue) {
      // Check for reconfiguration
      if (configured) {
         throw new IllegalStateException("Already configured.");
      }

      // Check mdKey
      if (mdKey == null) {
         throw new IllegalArgumentException("Null: mdKey");
      } else if (mdKey.isEmpty()) {
         throw new IllegalArgumentException("Empty: mdKey");
      }

      // Check mdValue
      if (mdValue == null) {
         throw new IllegalArgumentException("Null: mdValue");
      } else if (mdValue.isEmpty()) {
         throw new IllegalArgumentException("Empty: mdValue");
      }

      // Check range
      if (range == null) {
         throw new IllegalArgumentException("Null: range");
      }

      // Fields are assigned only after every argument check has passed, so a rejected call leaves
      // no partial state.
      this.range = range;
      this.of = mdKey;
      this.withValue = mdValue;
      countFunction = new CountFunction(mdKey, mdValue);
      configured = true;
   }

   /**
    * Equality depends only on key, value and range, not on lastComputedValue, counts or the
    * message queue. Two constraints configured alike are equal whatever they have evaluated, and
    * two unconfigured ones are equal to each other.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      CountConstraint that = (CountConstraint) o;

      if (of != null ? !of.equals(that.of) : that.of != null) {
         return false;
      }
      if (withValue != null ? !withValue.equals(that.withValue) : that.withValue != null) {
         return false;
      }
      return !(range != null ? !range.equals(that.range) : that.range != null);
   }

   /**
    * Uses the same three fields as equals, combined with the usual multiplier of 31.
    */
   @Override
   public int hashCode() {
      int result = of != null ? of.hashCode() : 0;
      result = 31 * result + (withValue != null ? withValue.hashCode() : 0);
      result = 31 * result + (range != null ? range.hashCode() : 0);
      return result;
   }

   @Override
   public FunctionName getFunctionName() {
      checkConfigured();
      return countFunction.getFunctionName();
   }

   @Override
   public BigDecimal getLastComputedValue() {
      checkConfigured();
      return lastComputedValue;
   }

   /**
    * Returns metadata keys associated with this function. Note that
    * the metadata values should be returned by {@link
    * #getMetadataKeysAndValues()} and not by this method, as the
    * values associated with this function are essentially parameters
    * to the function itself and likewise are in the metamodel.
    *
    * @return Metadata keys associated with this function.
    */
   @Override
   public List<String> getMetadataKeys() {
      checkConfigured();
      // Only the key is returned; the value belongs in getMetadataKeysAndValues. The list is
      // fixed-size.
      return Arrays.asList(of);
   }

   /**
    * The row is 1-based: entry 0 stays 0 and item i maps to row[i + 1], so the array has one more
    * slot than there are items. Each item's metadata value must be non-null because
    * equalsIgnoreCase is called on it.
    */
   @Override
   public List<LPSolveConstraint> getLPSolveConstraints(List<Item> items, int selectionNumber) {
      final int n = items.size();
      final double[] row = new double[n + 1];
      // count(n,m,r,s) in [a,b], with n,m,r,s parameterized
      // r and s are the metadata key and value
      // a and b are the range min and max
      // Form of general constraints is:
      // row[1]*x[1] + row[2]*a[2]...row[n]*x[n] = rh,
      // where row[1..n] are real numbers, rh is a real number
      // Let
      // j in 1,..,n (of the n items) and then
      // f[j] =
      // 0 if n[j] != r
      // 1 if n[j] == r
      // Then
      // sum(0<=j<=n) f[j]*x[j] in [a,b]
      // ==>
      // sum(0<=j<=n) f[j]*x[j] >= a & sum(0<=j<=n) f[j]*x[j] <= b
      for (int i = 0; i < n; i++) {
         String metadataValue = items.get(i).getMetadataValue(of);
         // The match ignores case. Example: withValue "a" with item values A, b, C gives row {0,
         // 1, 0, 0}.
         if (metadataValue.equalsIgnoreCase(withValue)) {
            row[i + 1] = 1;
         }
      }
      // Both constraints hold the same row array, so the array must not change once it is passed
      // in.
      List<LPSolveConstraint> lpSolveConstraints = new ArrayList<>(2);
      LPSolveConstraint lpSolveMinConstraint = new LPSolveConstraint(row, LpSolve.GE, range.getMin().doubleValue());
      lpSolveConstraints.add(lpSolveMinConstraint);
      LPSolveConstraint lpSolveMaxConstraint = new LPSolveConstraint(row, LpSolve.LE, range.getMax().doubleValue());
      lpSolveConstraints.add(lpSolveMaxConstraint);
      return lpSolveConstraints;
   }

   @Override
   public boolean providesLPSolveConstraints() {
      // Tells callers that getLPSolveConstraints produces usable rows for this constraint.
      return true;
   }

   @Override
   public List<String> getMetadataKeysAndValues() {
      checkConfigured();
      // Order matters: the key is at index 0 and the value at index 1, which is how
      // CountConstraintFormatter reads them.
      return Arrays.asList(of, withValue);
   }

   @Override
   public Range getRange() {
      checkConfigured();
      return range;
   }

   /**
    * Returns true if the <code>Item</code>s satisfy this
    * constraint, otherwise false. In computing the count, this method
    * checks all <code>Item</code>s because it can.
    *
    * @param items The <code>Item</code>s. Cannot be null.
    *
    * @return True if the <code>Item</code>s satisfy this constraint,
    * otherwise false.
    *
    * @throws java.lang.NullPointerException If items is null. This
    * could happen due to a bug in the class that uses
    * <code>Constraint</code>s.
    * @throws java.lang.IllegalStateException If this object has not
    * been configured, i.e., if {@link #configure(com.dorlera.exam.geck.util.Range,
    * java.lang.String, java.lang.String)} has not been called.
    */
   @Override
   public boolean satisfied(List<Item> items) {
      // Each call stores the value, adds exactly one message and updates the count once, in that
      // order, whether or not the constraint is satisfied.
      checkConfigured();

      // Compute count and compare to range
      lastComputedValue = countFunction.apply(items);
      final boolean satisfied = range.isInRange(lastComputedValue);

      // Add a message
      messageQueue.addMessage(new ConstraintMessage(
         MessageSource.STATISTICAL_CONSTRAINT, String.format(
         "%s {metadata key: %s, metadata value: %s, "
         + "range=%s}", this.getClass().getSimpleName(), of, 
         withValue, range), satisfied));

      // Increment count
      incrementCount(satisfied);

      // Return result
      return satisfied;
   }

   @Override
   public boolean validateItem(Item item) {
      // Counting needs no numeric metadata, so no item is rejected.
      return true;
   }

   @Override
   public String toString() {
      return "[CountConstraint: "
         + "lastComputedValue=" + lastComputedValue
         + ", range=" + range
         + ", countFunction=" + (countFunction != null ? countFunction.getFunctionName() : null) + "]";
   }

   @Override
   public String getTypeName() {
      // "Count" is the type name reported for this constraint.
      return NAME;
   }

   /**
    * Returns the metadata value to consider in computation.
    *
    * @return the metadata value to consider in computation.
    */
   public String getWithValue() {
      return withValue;
   }

}
