/*
 * Checks whether a list of items gives a value, computed by RawTestScoreFunction from a theta
 * value and three metadata keys, that lies within a configured Range. The constructor takes the
 * message queue, and configure must then be called once to store the keys, theta and range and
 * build the function. Until then, the getters that call checkConfigured, and satisfied, throw
 * IllegalStateException. Each satisfied call stores the computed value, posts one
 * ConstraintMessage and updates the base class's pass/fail count. validateItem works apart from
 * that path and checks that an item's three metadata values parse as numbers.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.constraint.function.RawTestScoreFunction;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class RawTestScoreConstraint extends BaseStatisticalConstraint {
    /* ---------------------------------------- */
 /* Public static final fields */
    /* ---------------------------------------- */

    /**
     * Message ID: The value for a of an item cannot be parsed as a number.
     */
    public static final String MESSAGE_ID_01 = "RTSC001";
    /**
     * Message ID: The value for b of an item cannot be parsed as a number.
     */
    public static final String MESSAGE_ID_02 = "RTSC002";
    /**
     * Message ID: The value for c of an item cannot be parsed as a number.
     */
    public static final String MESSAGE_ID_03 = "RTSC003";
    /* ---------------------------------------- */
 /* Private static final fields */
    /* ---------------------------------------- */
    private static final String NAME = "Raw Score";
    /* ---------------------------------------- */
 /* Private instance fields */
    /* ---------------------------------------- */
    private String aKey;
    private String bKey;
    private String cKey;
    /**
     * Set only after every check in configure passes, so a configure call that throws leaves the
     * object unconfigured.
     */
    private boolean configured;
    /**
     * Null until satisfied first runs; each call overwrites it, so it reflects only the latest
     * item list.
     */
    private BigDecimal lastComputedValue;
    /**
     * satisfied adds one message per call; validateItem adds one per unparseable value.
     */
    private final MessageQueue messageQueue;
    private Range range;
    private RawTestScoreFunction rawTestScoreFunction;
    /**
     * Kept beside the function so that equals, hashCode, toString and getMetadataKeysAndValues can
     * use it.
     */
    private BigDecimal theta;

    /**
     * Does not call checkConfigured, so it also works before configure.
     */
    @Override
    public String getTypeName() {
        return NAME;
    }

    /**
     * Constructor.
     *
     * @param messageQueue Each time {@link #satisfied(java.util.List)} is called, a message is
     * added to this object's message queue.
     */
    public RawTestScoreConstraint(final MessageQueue messageQueue) {
        if (messageQueue == null) {
            throw new IllegalArgumentException("Null: messageQueue");
        }
        this.messageQueue = messageQueue;
    }

    /**
     * Guards the getters and satisfied, whose fields stay null until configure has run.
     */
    private void checkConfigured() {
        if (!configured) {
            throw new IllegalStateException("This constraint has not been configured.");
        }
    }

    /**
     * Configures this object. Must be called before using this constraint and should only be
     * called once.
     *
     * @param aKey Metadata key.
     * @param bKey Metadata key.
     * @param cKey Metadata key.
     * @param theta BigDecimal.
     * @param range Range.
     *
     * @throws NullPointerException if aKey, bKey, cKey, theta or range are null.
     * @throws IllegalArgumentException if aKey, bKey or cKey are empty.
     * @throws IllegalStateException if this object has already been configured.
     */
    public void configure(final String aKey,
            final String bKey,
            final String cKey,
            final BigDecimal theta,
            final Range range) {
        // Checked first, so a second call fails even with valid arguments and the stored keys,
        // theta and function are never replaced.
        if (configured) {
            throw new IllegalStateException("Already configured.");
        }
        if (aKey == null) {
            throw new NullPointerException("Null: aKey");
        } else if (aKey.isEmpty()) {
            throw new IllegalArgumentException("Empty: aKey");
        }
        if (bKey == null) {
            throw new NullPointerException("Null: bKey");
        } else if (bKey.isEmpty()) {
            throw new IllegalArgumentException("Empty: bKey");
        }
        if (cKey == null) {
            throw new NullPointerException("Null: cKey");
        } else if (cKey.isEmpty()) {
            throw new IllegalArgumentException("Empty: cKey");
        }
        // Null arguments throw NullPointerException and empty keys throw IllegalArgumentException;
        // theta has no range check, so zero or a negative value is accepted.
        if (theta == null) {
            throw new NullPointerException("Null: theta");
        }
        if (range == null) {
            throw new NullPointerException("Null: range");
        }

        this.aKey = aKey;
        this.bKey = bKey;
        this.cKey = cKey;
        this.theta = theta;
        this.range = range;
        // Theta goes first, then the keys in a, b, c order.
        rawTestScoreFunction = new RawTestScoreFunction(theta, aKey, bKey, cKey);
        configured = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawTestScoreConstraint that = (RawTestScoreConstraint) o;

        if (aKey != null ? !aKey.equals(that.aKey) : that.aKey != null) {
            return false;
        }
        if (bKey != null ? !bKey.equals(that.bKey) : that.bKey != null) {
            return false;
        }
        if (cKey != null ? !cKey.equals(that.cKey) : that.cKey != null) {
            return false;
        }
        if (range != null ? !range.equals(that.range) : that.range != null) {
            return false;
        }
        // Theta is compared with compareTo, so scale is ignored: 1.0 and 1.00 count as equal,
        // though BigDecimal.equals would treat them as different.
        return !(theta != null ? theta.compareTo(that.theta) != 0 : that.theta != null);
    }

    @Override
    public FunctionName getFunctionName() {
        checkConfigured();
        // Returns the constant directly instead of asking rawTestScoreFunction.
        return FunctionName.RAW_TEST_SCORE;
    }

    @Override
    public BigDecimal getLastComputedValue() {
        checkConfigured();
        return lastComputedValue;
    }

    @Override
    public List<String> getMetadataKeys() {
        checkConfigured();
        return Arrays.asList(aKey, bKey, cKey);
    }

    @Override
    public List<String> getMetadataKeysAndValues() {
        checkConfigured();
        // Unlike getMetadataKeys, this adds theta as a fourth element in plain notation. For
        // example, a theta of 1E+1 appears as "10".
        return Arrays.asList(aKey, bKey, cKey, this.theta.toPlainString());
    }

    @Override
    public Range getRange() {
        checkConfigured();
        return range;
    }

    @Override
    public int hashCode() {
        int result = aKey != null ? aKey.hashCode() : 0;
        result = 31 * result + (bKey != null ? bKey.hashCode() : 0);
        result = 31 * result + (cKey != null ? cKey.hashCode() : 0);
        result = 31 * result + (range != null ? range.hashCode() : 0);
        // Keeps hashCode consistent with the compareTo-based equals. stripTrailingZeros gives 1.0
        // and 1.00 the same hash, and any zero theta adds 0 directly, so 0 and 0.00 also match.
        result = 31 * result + (theta != null && theta.signum() != 0 ? theta.stripTrailingZeros().hashCode() : 0);
        return result;
    }

    @Override
    public boolean satisfied(List<Item> items) {
        checkConfigured();

        // Compute and check
        lastComputedValue = rawTestScoreFunction.apply(items);
        // lastComputedValue is assigned before this check, so it is updated whether or not the
        // range is met.
        final boolean satisfied = range.isInRange(lastComputedValue);

        // Add message
        messageQueue.addMessage(new ConstraintMessage(MessageSource.STATISTICAL_CONSTRAINT,
                String.format("%s {a=%s, b=%s, c=%s, theta=%s, range=%s}",
                        this.getClass().getSimpleName(), aKey, bKey, cKey, theta, range), satisfied));

        // Increment count
        incrementCount(satisfied);

        // Return result
        return satisfied;
    }

    @Override
    public String toString() {
        // Does not check configuration; before configure, the keys, theta and range print as null.
        return "[ExpectedRawTestScoreConstraint: "
                + "aKey=" + aKey
                + ", bKey=" + bKey
                + ", cKey=" + cKey
                + ", theta=" + theta
                + ", lastComputedValue=" + lastComputedValue
                + ", range=" + range + "]";
    }

    /**
     * Does not call checkConfigured, so before configure the keys passed to getMetadataValue are
     * null.
     */
    @Override
    public boolean validateItem(Item item) {
        String aValue = item.getMetadataValue(aKey);
        boolean aValueIsValid = ConstraintUtil.canBeParsedAsNumber(aValue);
        if (!aValueIsValid) {
            // Message IDs map by key: 01 for a, 02 for b, 03 for c.
            ConstraintUtil.logItemError(item, aValue, aKey, MESSAGE_ID_01, messageQueue);
        }

        String bValue = item.getMetadataValue(bKey);
        boolean bValueIsValid = ConstraintUtil.canBeParsedAsNumber(bValue);
        if (!bValueIsValid) {
            ConstraintUtil.logItemError(item, bValue, bKey, MESSAGE_ID_02, messageQueue);
        }

        String cValue = item.getMetadataValue(cKey);
        boolean cValueIsValid = ConstraintUtil.canBeParsedAsNumber(cValue);
        if (!cValueIsValid) {
            ConstraintUtil.logItemError(item, cValue, cKey, MESSAGE_ID_03, messageQueue);
        }

        // All three values are tested before this point, so an item with several bad values logs
        // one message for each of them.
        return aValueIsValid && bValueIsValid && cValueIsValid;
    }

}
