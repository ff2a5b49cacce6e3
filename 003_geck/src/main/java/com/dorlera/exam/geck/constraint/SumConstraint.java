/*
 * Checks whether the sum of one metadata value across a set of items lies within a configured
 * range. An instance is created with a message queue and must be configured exactly once, with a
 * range and a key, before its getters or satisfied will run. Configuring also builds the
 * SumFunction that does the summing. Each satisfied call stores the sum, posts a ConstraintMessage
 * with the outcome and updates the inherited satisfied/unsatisfied counts.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.constraint.function.SumFunction;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a Sum constraint, whose value is computed by
 * summing the value from metadata with a given key for a collection of
 * items. The constraint is satisfied if the computed value falls within
 * a range.
 */
public class SumConstraint extends BaseStatisticalConstraint {

	/**
	 * Item has a non-numeric metadata value
	 */
	public static final String MESSAGE_ID_01 = "SC001";
	private static final String NAME = "Sum";
	/**
	 * Set once by configure; checkConfigured reads it to reject use before configuration.
	 */
	private boolean configured;
	private String key;
	private BigDecimal lastComputedValue;
	private MessageQueue messageQueue;
	private Range range;
	private SumFunction sumFunction;

	@Override
	public String getTypeName() {
		return NAME;
	}

	public SumConstraint(final MessageQueue messageQueue) {
		if (messageQueue == null) {
			throw new IllegalArgumentException("Null: messageQueue");
		}
		this.messageQueue = messageQueue;
	}

	private void checkConfigured() {
		if (!this.configured) {
			throw new IllegalStateException("This constraint has not been configured.");
		}
	}

	/**
	 * Every argument is validated before any field is written, so a rejected call leaves the
	 * instance unconfigured and configure can be called again; a second successful call is
	 * refused.
	 */
	public void configure(final Range inRange, final String inKey) {
		if (this.configured) {
			throw new IllegalStateException("Already configured.");
		}
		if (inRange == null) {
			throw new NullPointerException("Null: range");
		}
		if (inKey == null) {
			throw new NullPointerException("Null: key");
		}
		if (inKey.isEmpty()) {
			throw new IllegalArgumentException("Empty: key");
		}
		this.range = inRange;
		this.sumFunction = new SumFunction(inKey);
		this.key = inKey;
		this.configured = true;
	}

	/**
	 * Equality and hashCode use only key and range, so two instances with the same configuration
	 * are equal even when their last computed values or trial counts differ.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final SumConstraint that = (SumConstraint) o;

		if (this.key != null ? !this.key.equals(that.key)
			: that.key != null) {
			return false;
		}
		if (this.range != null ? !this.range.equals(that.range)
			: that.range != null) {
			return false;
		}

		return true;
	}

	@Override
	public FunctionName getFunctionName() {
		checkConfigured();
		return this.sumFunction.getFunctionName();
	}

	@Override
	public BigDecimal getLastComputedValue() {
		checkConfigured();
		return this.lastComputedValue;
	}

	@Override
	public List<String> getMetadataKeys() {
		checkConfigured();
		return Arrays.asList(this.key);
	}

	@Override
	public Range getRange() {
		checkConfigured();
		return this.range;
	}

	@Override
	public int hashCode() {
		int result = this.key != null ? this.key.hashCode() : 0;
		result = 31 * result + (this.range != null ? this.range.hashCode()
			: 0);
		return result;
	}

	@Override
	public boolean satisfied(final List<Item> items) {
		checkConfigured();

		// the exact sum decides the result; an approximation may drift just
		// outside a bound
		this.lastComputedValue = this.sumFunction.apply(items);
		// Example: items whose values under the key are 4, 7 and 5 give a sum of 16, which is then
		// tested against the range; the value stays in lastComputedValue for getLastComputedValue.
		final boolean satisfied = this.range.isInRange(this.lastComputedValue);

		// add a summary of what this constraint tested and the result to the
		// message queue; template is [ClassName] {expression}
		this.messageQueue.addMessage(new ConstraintMessage(
			MessageSource.STATISTICAL_CONSTRAINT, String.format(
			"%s {key=%s, range=%s}", getClass().getSimpleName(),
			this.key, this.range), satisfied));

		// Counts are updated after the message is posted, once per call, whether or not the range
		// test passed.
		incrementCount(satisfied);

		return satisfied;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[SumConstraint: ");
		sb.append("lastComputedValue=").append(this.lastComputedValue);
		sb.append(", range=").append(this.range);
		sb.append(", sumFunction=").append(
			this.sumFunction != null ? this.sumFunction.getFunctionName() : null);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * For a value that ConstraintUtil cannot parse as a number, this logs an SC001 message to the
	 * queue and returns false.
	 */
	@Override
	public boolean validateItem(final Item item) {
		final String metaDataValue = item.getMetadataValue(this.key);
		final boolean valueIsValid = ConstraintUtil.canBeParsedAsNumber(metaDataValue);
		if (!valueIsValid) {
			ConstraintUtil.logItemError(item, metaDataValue, this.key, MESSAGE_ID_01,
				this.messageQueue);
		}
		return valueIsValid;
	}
}
