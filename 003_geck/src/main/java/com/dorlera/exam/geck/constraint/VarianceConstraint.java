package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.constraint.function.VarianceFunction;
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
 * A Constraint that determines whether the variance of the indicated metadata values is in the
 * given range.
 */
public class VarianceConstraint extends BaseStatisticalConstraint {

    /** Error: A nonnumeric String was encountered. */
    public static final String MESSAGE_ID_01 = "VC001";

    /**
     * Instances start unconfigured; configure must be called exactly once before the getters or
     * satisfied, which otherwise throw IllegalStateException.
     */
    private static final String NAME = "Variance";
    private final MessageQueue messageQueue;

    private BigDecimal lastComputedValue;
    private Range range;
    private String key;
    private boolean configured;
    /**
     * Mean used for the LP_Solve coefficient rows; null until setAverageAverage, and
     * providesLPSolveConstraints reports whether it is set.
     */
    private BigDecimal averageAverage;

    private VarianceFunction varianceFunction;

    @Override
    public String getTypeName() {
        return NAME;
    }

    /**
     * Constructs a VarianceConstraint, dependent on metadata values of the associated keys for
     * {@link Item}s.
     *
     * @param messageQueue Must not be null.
     */
    public VarianceConstraint(MessageQueue messageQueue) {
        if (messageQueue == null) {
            throw new IllegalArgumentException("Null: messageQueue");
        }
        this.messageQueue = messageQueue;
    }

    /**
     * Before instance methods that deal with interrogation, filtering, generating, and sorting are
     * invoked, a call to method configure must be made.
     *
     * @throws IllegalStateException If method configure has not been called before this method was
     *                               called.
     */
    private void checkConfigured() {
        if (!configured) {
            throw new IllegalStateException("This constraint has not been configured.");
        }
    }

    /**
     * Specify the range used to determine whether the constraint is satisfied.
     *
     * <pre><strong>Preconditions :</strong>
     *     None.</pre>
     *
     * <pre><strong>Postconditions:</strong>
     *     <ul>
     *      <li>This constraint is marked as configured.</li>
     *     </ul></pre>
     *
     * <pre><strong>Throws :</strong></pre>
     * <pre>
     *     <ul>
     *      <li>NullPointerException if either argument is null.</li>
     *      <li>IllegalArgumentException if key is empty.</li>
     *      <li>IllegalStateException if this constraint is already configured.</li>
     *     </ul></pre>
     *
     * @param range Must not be null.
     * @param key   Must not be null.
     */
    public void configure(Range range, String key) {
        // The configured check comes first, so a second call throws IllegalStateException even
        // with null or empty arguments.
        if (configured) {
            throw new IllegalStateException("Already configured.");
        }
        if (range == null) {
            throw new NullPointerException("Null: range");
        }
        if (key == null) {
            throw new NullPointerException("Null: key");
        }
        if (key.isEmpty()) {
            throw new IllegalArgumentException("Empty: key");
        }
        this.range = range;
        varianceFunction = new VarianceFunction(key);
        this.key = key;
        configured = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        VarianceConstraint that = (VarianceConstraint)o;

        // Equality and hashCode use only key and range; lastComputedValue, averageAverage and the
        // message queue are ignored, so two unconfigured instances are equal.
        return (key != null ? key.equals(that.key) : that.key == null)
                && (range != null ? range.equals(that.range) : that.range == null);
    }

    @Override
    public FunctionName getFunctionName() {
        checkConfigured();
        return varianceFunction.getFunctionName();
    }

    @Override
    public BigDecimal getLastComputedValue() {
        checkConfigured();
        return lastComputedValue;
    }

    @Override
    public List<String> getMetadataKeys() {
        checkConfigured();
        // Fixed-size one-element list; the formatter reads index 0 as the constraint's key.
        return Arrays.asList(key);
    }

    @Override
    public Range getRange() {
        checkConfigured();
        return range;
    }

    @Override
    public int hashCode() {
        // The hash changes when configure sets range and key, so configure an instance before
        // putting it in a hash-based collection.
        int result = range != null ? range.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    /**
     * Returns whether the variance of the items' metadata values lies within the configured range.
     *
     * <pre><strong>Preconditions :</strong>
     *     None.</pre>
     *
     * <pre><strong>Postconditions:</strong>
     *     <ul>
     *      <li>A message describing the outcome was enqueued.</li>
     *     </ul></pre>
     *
     * <pre><strong>Throws :</strong></pre>
     * <pre>
     *     <ul>
     *      <li>NullPointerException if items argument is {@code null}.</li>
     *     </ul></pre>
     *
     * @param items
     *         {@link Item}s cannot be {@code null}.
     *
     * @return true If the constraint is satisfied; false if items is empty.
     */
    @Override
    public boolean satisfied(List<Item> items) {
        checkConfigured();
        // An empty list returns false before the function runs, so no message is enqueued, the
        // count is not incremented and lastComputedValue keeps its previous value.
        if (items.isEmpty()) {
            return false;
        }
        // Stored before the range check so getLastComputedValue reflects this call even when the
        // constraint fails.
        lastComputedValue = varianceFunction.apply(items);
        boolean satisfied = range.isInRange(lastComputedValue);
        messageQueue.addMessage(
                new ConstraintMessage(
                        MessageSource.STATISTICAL_CONSTRAINT,
                        String.format(
                                "%s {key=%s, range=%s}",
                                this.getClass().getSimpleName(),
                                key,
                                range
                        ),
                        satisfied
                )
        );
        incrementCount(satisfied);
        return satisfied;
    }

    @Override
    public String toString() {
        String lastComputedValueStr = "null";
        if (lastComputedValue != null) {
            // Printed as a double, so digits beyond double precision are not shown.
            lastComputedValueStr = String.valueOf(lastComputedValue.doubleValue());
        }
        return "[VarianceConstraint: lastComputedValue=" + lastComputedValueStr + ", range=" + range
                + ", varianceFunction=" + (varianceFunction != null ? varianceFunction.getFunctionName() : null) + "]";
    }

    /**
     * Returns true if item has a numeric metadata value associated with this function's key.
     *
     * A {@link ConstraintMessage} will be enqueued to {@link #messageQueue} if an Item
     * fails validation.
     *
     * @param item Item to be checked.
     * @return Whether the item's metadata value is parsable as a number.
     */
    @Override
    public boolean validateItem(Item item) {
        String metaDataValue = item.getMetadataValue(key);
        // getLPSolveConstraints parses these values with Double.parseDouble, so items should pass
        // this check first.
        boolean valueIsValid = ConstraintUtil.canBeParsedAsNumber(metaDataValue);
        if (!valueIsValid) {
            ConstraintUtil.logItemError(item, metaDataValue, key, MESSAGE_ID_01, messageQueue);
        }
        return valueIsValid;
    }

    /**
     * Returns the lower and upper bounds of this VarianceConstraint in the context of LP_Solve.
     *
     * Each item's coefficient is its squared deviation from the average set through
     * {@link #setAverageAverage}; the bounds are the range limits scaled by the selection number.
     *
     * @param items           Items whose metadata values form the constraint row.
     * @param selectionNumber Number of Items for a potential collection.
     */
    @Override
    public List<LPSolveConstraint> getLPSolveConstraints(List<Item> items, int selectionNumber) {
        // row[0] stays 0.0 and item i fills column i + 1. Example: mean 2.0 and values 1 and 4
        // give coefficients 1.0 and 4.0.
        int n = items.size();
        double row[] = new double[n + 1];
        // Requires setAverageAverage first; with no average set this line throws
        // NullPointerException.
        double mean = averageAverage.doubleValue();
        for (int i = 0; i < n; i++) {
            // A non-numeric metadata value throws NumberFormatException here.
            double value = Double.parseDouble(items.get(i).getMetadataValue(key));
            row[i + 1] = StrictMath.pow(value - mean, 2.0);
        }

        List<LPSolveConstraint> lpSolveConstraints = new ArrayList<>(2);

        LPSolveConstraint lpSolveMinConstraint
                = new LPSolveConstraint(row, LpSolve.GE, selectionNumber * range.getMin().doubleValue());
        lpSolveConstraints.add(lpSolveMinConstraint);

        // Both constraints share the same row array, so changing it after return affects both.
        LPSolveConstraint lpSolveMaxConstraint
                = new LPSolveConstraint(row, LpSolve.LE, selectionNumber * range.getMax().doubleValue());
        lpSolveConstraints.add(lpSolveMaxConstraint);

        return lpSolveConstraints;
    }

    /**
     * Returns {@code true} if an average has been set through {@link #setAverageAverage}.
     *
     * @return {@code true} if this Constraint provides LPSolveConstraints.
     */
    @Override
    public boolean providesLPSolveConstraints() {
        return averageAverage != null;
    }

    /**
     * @param averageAverage Must not be null.
     */
    public void setAverageAverage(BigDecimal averageAverage) {
        this.averageAverage = averageAverage;
    }

    public void clearAverageAverage() {
        this.averageAverage = null;
    }
}
