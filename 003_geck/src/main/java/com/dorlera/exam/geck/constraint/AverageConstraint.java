/*
 * Checks whether the average of one numeric metadata value over a chosen set of items falls inside
 * a range, and expresses the same bound as two linear rows for lp_solve. A new instance must be
 * configured once with the range and key before any checked getter or satisfied is used, and
 * configure builds the AverageFunction that computes the value. Each non-empty call to satisfied
 * stores the computed average, posts a ConstraintMessage to the shared queue and bumps the
 * satisfied or unsatisfied counter kept by the base class. validateItem lets callers reject items
 * whose value for the key would not parse before the LP rows are built.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.AverageFunction;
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

public class AverageConstraint extends BaseStatisticalConstraint {
    private static final String NAME = "Average";
    /**
     * Message id attached to validation errors raised by validateItem, so they can be traced to
     * this constraint type.
     */
    public static final String MESSAGE_ID = "AC001";

    private String mdKey;
    private BigDecimal lastComputedValue;
    private MessageQueue messageQueue;
    private Range range;
    private AverageFunction averageFunction;
    /**
     * Set once by configure; checked getters throw IllegalStateException until then, and a second
     * configure call is rejected.
     */
    private boolean configured;

    public AverageConstraint(MessageQueue messageQueue) {
        if (messageQueue == null) {
            throw new IllegalArgumentException("Null: messageQueue");
        }

        this.messageQueue = messageQueue;
    }

    public void checkConfigured() {
        if (!configured) throw new IllegalStateException("This constraint has not been configured.");
    }

    public void configure(Range range, String mdKey) {
        if (configured) {
            throw new IllegalStateException("Already configured.");
        }

        if (mdKey == null) throw new NullPointerException("Null: key");
        if (mdKey.isEmpty()) throw new IllegalArgumentException("Empty: key");

        if (range == null) {
            throw new IllegalArgumentException("Null: range");
        }

        this.range = range;
        this.mdKey = mdKey;
        averageFunction = new AverageFunction(mdKey);

        configured = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AverageConstraint that = (AverageConstraint) o;

        // Equality uses only the key and range, so two constraints with the same configuration are
        // equal whatever their last computed value or counts; hashCode below uses the same two
        // fields.
        return !(mdKey != null ? !mdKey.equals(that.mdKey) : that.mdKey != null) && !(range != null ? !range.equals(that.range) : that.range != null);
    }

    @Override
    public FunctionName getFunctionName() {
        checkConfigured();
        return averageFunction.getFunctionName();
    }

    @Override
    public BigDecimal getLastComputedValue() {
        checkConfigured();
        return lastComputedValue;
    }

    @Override
    public List<LPSolveConstraint> getLPSolveConstraints(List<Item> items, int selectionNumber) {
        int n = items.size();
        // lp_solve rows are 1-based, so slot 0 stays 0 and item i's coefficient goes in slot i+1;
        // configure must have run because mdKey and range are used, and parseDouble throws
        // NumberFormatException for a value validateItem would reject.
        double[] row = new double[n + 1];

        for (int i = 0; i < n; i++) {
            row[i + 1] = Double.parseDouble(items.get(i).getMetadataValue(mdKey));
        }

        List<LPSolveConstraint> lpSolveConstraints = new ArrayList<LPSolveConstraint>(2);

        // The average is the sum divided by selectionNumber, so bounding it by min..max is the
        // same as bounding the weighted sum by selectionNumber*min..selectionNumber*max; e.g.
        // selecting 10 items with range 2..3 gives sum >= 20 and sum <= 30. Both rows share one
        // coefficient array.
        LPSolveConstraint lpSolveMinConstraint = new LPSolveConstraint(row, LpSolve.GE, selectionNumber * range.getMin().doubleValue());
        lpSolveConstraints.add(lpSolveMinConstraint);

        LPSolveConstraint lpSolveMaxConstraint = new LPSolveConstraint(row, LpSolve.LE, selectionNumber * range.getMax().doubleValue());
        lpSolveConstraints.add(lpSolveMaxConstraint);

        return lpSolveConstraints;
    }

    @Override
    public boolean providesLPSolveConstraints() {
        return true;
    }

    @Override
    public List<String> getMetadataKeys() {
        checkConfigured();

        return Arrays.asList(mdKey);
    }

    @Override
    public Range getRange() {
        checkConfigured();

        return range;
    }

    @Override
    public int hashCode() {
        int result = mdKey != null ? mdKey.hashCode() : 0;
        result = 31 * result + (range != null ? range.hashCode() : 0);
        return result;
    }

    @Override
    public boolean satisfied(List<Item> items) {
        checkConfigured();

        if (items.isEmpty()) return false; // no item can satisfy this constraint so don't waste more time with it

        // Stored so getLastComputedValue and toString report the average from the most recent
        // non-empty check.
        lastComputedValue = averageFunction.apply(items);
        boolean satisfied = range.isInRange(lastComputedValue);

        // The text holds only the class name, key and range, so the handler groups every result of this
        // constraint under two keys: satisfied and not satisfied.
        messageQueue.addMessage(new ConstraintMessage(MessageSource.STATISTICAL_CONSTRAINT,
                String.format("%s {mdKey=%s, range=%s}", getClass().getSimpleName(), mdKey, range),
                satisfied));

        incrementCount(satisfied);
        return satisfied;
    }

    @Override
    public String toString() {
        return "[AverageConstraint: lastComputedValue=" + lastComputedValue + ", range=" + range +
                ", averageFunction=" + (averageFunction != null ? averageFunction.getFunctionName() : null) + "]";
    }

    @Override
    public String getTypeName() {
        return NAME;
    }

    @Override
    public boolean validateItem(Item item) {
        // A null value (key absent) and a non-numeric one both fail; logItemError words the
        // message differently for each.
        String metaDataValue = item.getMetadataValue(mdKey);
        boolean isValid = ConstraintUtil.canBeParsedAsNumber(metaDataValue);

        if (!isValid) {
            ConstraintUtil.logItemError(item, metaDataValue, mdKey, MESSAGE_ID, messageQueue);
        }

        return isValid;
    }
}
