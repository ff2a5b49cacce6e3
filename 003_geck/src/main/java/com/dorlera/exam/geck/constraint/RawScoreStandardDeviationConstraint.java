package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.constraint.function.RawScoreStandardDeviationFunction;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * A class used to constrain the standard deviation of the
 * raw score to within a desired range.
 *
 *
 */
public class RawScoreStandardDeviationConstraint extends BaseStatisticalConstraint {

   /* ---------------------------------------- */
 /* Public static final fields */
   /* ---------------------------------------- */
   /**
    * Message ID: The p value of an item cannot be parsed as a number.
    */
   public static final String MESSAGE_ID_01 = "RSSDC001";
   /**
    * Message ID: The pB value of an item cannot be parsed as a number.
    */
   public static final String MESSAGE_ID_02 = "RSSDC002";
   /* ---------------------------------------- */
 /* Private static final fields */
   /* ---------------------------------------- */
   private static final String NAME = "Standard Deviation";
   /* ---------------------------------------- */
 /* Private instance fields */
   /* ---------------------------------------- */
   private boolean configured;
   /**
    * Null until satisfied runs for the first time.
    */
   private BigDecimal lastComputedValue;
   private final MessageQueue messageQueue;
   private String pBKey;
   private String pKey;
   private Range range;
   private RawScoreStandardDeviationFunction rawScoreStandardDeviationFunction;

   /**
    * Constructor.
    *
    * @param messageQueue Each time {@link #satisfied(java.util.List) }
    * is called, a message is added to this object's message queue.
    */
   public RawScoreStandardDeviationConstraint(final MessageQueue messageQueue) {
      if (messageQueue == null) {
         throw new IllegalArgumentException("Null: messageQueue");
      }
      this.messageQueue = messageQueue;
   }

   private void checkConfigured() {
      if (!configured) {
         throw new IllegalStateException("This constraint has not been configured.");
      }
   }

   /**
    * Configures this object. Must be called before using this constraint
    * and should never be called more than once.
    *
    * @param range The range.
    * @param pKey Metadata key.
    * @param pBKey Metadata key.
    *
    * @throws NullPointerException if range, pKey or pBKey are null.
    * @throws IllegalArgumentException if pKey or pBKey are empty.
    * @throws IllegalStateException if this object has already been
    * configured.
    */
   public void configure(final Range range, final String pKey, final String pBKey) {
      // Unlike CountConstraint, null arguments here throw NullPointerException rather than
      // IllegalArgumentException. The checks run in the order range, pKey, pBKey, so the first bad
      // argument is the one reported.
      if (configured) {
         throw new IllegalStateException("Already configured.");
      }
      if (range == null) {
         throw new NullPointerException("Null: range");
      }
      if (pKey == null) {
         throw new NullPointerException("Null: pKey");
      } else if (pKey.isEmpty()) {
         throw new IllegalArgumentException("Empty: pKey");
      }
      if (pBKey == null) {
         throw new NullPointerException("Null: pBKey");
      } else if (pBKey.isEmpty()) {
         throw new IllegalArgumentException("Empty: pBKey");
      }

      // Assigned only after every check has passed; configured is set last, so a rejected call can
      // be retried.
      this.range = range;
      rawScoreStandardDeviationFunction = new RawScoreStandardDeviationFunction(pKey, pBKey);
      this.pKey = pKey;
      this.pBKey = pBKey;
      configured = true;
   }

   /**
    * Depends only on the two keys and the range, not on evaluation state or the message queue.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      RawScoreStandardDeviationConstraint that = (RawScoreStandardDeviationConstraint) o;

      if (pBKey != null ? !pBKey.equals(that.pBKey) : that.pBKey != null) {
         return false;
      }
      if (pKey != null ? !pKey.equals(that.pKey) : that.pKey != null) {
         return false;
      }
      return !(range != null ? !range.equals(that.range) : that.range != null);
   }

   @Override
   public FunctionName getFunctionName() {
      checkConfigured();
      return rawScoreStandardDeviationFunction.getFunctionName();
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
      // The p key comes first and the pB key second. RawScoreStandardDeviationConstraintFormatter
      // relies on this order.
      return Arrays.asList(pKey, pBKey);
   }

   @Override
   public Range getRange() {
      checkConfigured();
      return range;
   }

   /**
    * Combines the same fields as equals; the order of combination only affects the hash value.
    */
   @Override
   public int hashCode() {
      int result = range != null ? range.hashCode() : 0;
      result = 31 * result + (pKey != null ? pKey.hashCode() : 0);
      result = 31 * result + (pBKey != null ? pBKey.hashCode() : 0);
      return result;
   }

   @Override
   public boolean satisfied(List<Item> items) {
      checkConfigured();

      // Compute and compare to range
      lastComputedValue = rawScoreStandardDeviationFunction.apply(items);
      // The value is stored before the message is added, even when it falls outside the range.
      final boolean satisfied = range.isInRange(lastComputedValue);

      // Add a message
      messageQueue.addMessage(new ConstraintMessage(MessageSource.STATISTICAL_CONSTRAINT, String.format("%s {pKey=%s, pBKey=%s, range=%s}", this.getClass().getSimpleName(), pKey, pBKey, range), satisfied));

      // Increment count
      incrementCount(satisfied);

      // Return result
      return satisfied;
   }

   @Override
   public String toString() {
      return "[ExpectedStandardDeviationOfRawScoreConstraint: "
         + "lastComputedValue=" + lastComputedValue
         + ", range=" + range
         + ", rawScoreStandardDeviationFunction=" + (rawScoreStandardDeviationFunction != null ? rawScoreStandardDeviationFunction.getFunctionName() : null) + "]";
   }

   @Override
   public String getTypeName() {
      return NAME;
   }

   @Override
   public boolean validateItem(Item item) {
      // Both values are always checked, so each unparsable value logs its own message. The item is
      // accepted only if both parse.
      String pValue = item.getMetadataValue(pKey);
      boolean pValueIsValid = ConstraintUtil.canBeParsedAsNumber(pValue);
      if (!pValueIsValid) {
         ConstraintUtil.logItemError(item, pValue, pKey, MESSAGE_ID_01, messageQueue);
      }

      String pBValue = item.getMetadataValue(pBKey);
      boolean pBValueIsValid = ConstraintUtil.canBeParsedAsNumber(pBValue);
      if (!pBValueIsValid) {
         ConstraintUtil.logItemError(item, pBValue, pBKey, MESSAGE_ID_02, messageQueue);
      }

      return pValueIsValid && pBValueIsValid;
   }

}
