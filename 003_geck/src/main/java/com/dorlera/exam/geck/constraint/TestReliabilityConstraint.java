/*
 * Checks whether a reliability value computed from two metadata keys across a set of items lies
 * within a configured range. An instance is built with a message queue and configured exactly once
 * with a range and the p and pB keys. Configuring also creates the TestReliabilityFunction used
 * for the computation, and the getters and satisfied refuse to run before that. Each satisfied
 * call stores the computed value, posts a ConstraintMessage and updates the inherited
 * satisfied/unsatisfied counts.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.constraint.function.TestReliabilityFunction;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a Test Reliability constraint, whose value is computed
 * from the items' p and pB metadata. The constraint is satisfied if the
 * computed value falls within a range.
 */
public class TestReliabilityConstraint extends BaseStatisticalConstraint {

	/**
	 * Item has a non-numeric 'p' metadata value
	 */
	public static final String MESSAGE_ID_01 = "TRC001";
	/**
	 * Item has a non-numeric 'pB' metadata value
	 */
	public static final String MESSAGE_ID_02 = "TRC002";

	private static final String NAME = "Test Reliability";
	private boolean configured;
	private BigDecimal lastComputedValue;
	/**
	 * Fixed at construction and never null, since the constructor rejects null; every log message
	 * from satisfied and validateItem goes here.
	 */
	private final MessageQueue messageQueue;
	private String pBKey;
	private String pKey;
	private Range range;
	private TestReliabilityFunction testReliabilityFunction;

	@Override
	public String getTypeName() {
		return NAME;
	}

	public TestReliabilityConstraint(final MessageQueue messageQueue) {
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
	 * All arguments are checked before any field is set, so a rejected call leaves the instance
	 * unconfigured; range is checked first, then pKey, then pBKey.
	 */
	public void configure(final Range inRange, final String inPKey, final String inPBKey) {
		if (this.configured) {
			throw new IllegalStateException("Already configured.");
		}
		if (inRange == null) {
			throw new NullPointerException("Null: range");
		}
		if (inPKey == null) {
			throw new NullPointerException("Null: pKey");
		}
		if (inPKey.isEmpty()) {
			throw new IllegalArgumentException("Empty: pKey");
		}
		if (inPBKey == null) {
			throw new NullPointerException("Null: pBKey");
		}
		if (inPBKey.isEmpty()) {
			throw new IllegalArgumentException("Empty: pBKey");
		}
		this.range = inRange;
		this.testReliabilityFunction = new TestReliabilityFunction(inPKey, inPBKey);
		this.pKey = inPKey;
		this.pBKey = inPBKey;
		this.configured = true;
	}

	/**
	 * Equality and hashCode depend only on both keys and the range; lastComputedValue and the
	 * trial counts are ignored, so two unconfigured instances are equal.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final TestReliabilityConstraint that = (TestReliabilityConstraint) o;

		if (this.pBKey != null ? !this.pBKey.equals(that.pBKey)
			: that.pBKey != null) {
			return false;
		}
		if (this.pKey != null ? !this.pKey.equals(that.pKey)
			: that.pKey != null) {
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
		return this.testReliabilityFunction.getFunctionName();
	}

	@Override
	public BigDecimal getLastComputedValue() {
		checkConfigured();
		return this.lastComputedValue;
	}

	@Override
	public List<String> getMetadataKeys() {
		checkConfigured();
		// Returned in p, pB order; TestReliabilityConstraintFormatter reads index 0 as the P
		// attribute and index 1 as PB.
		return Arrays.asList(this.pKey, this.pBKey);
	}

	@Override
	public Range getRange() {
		checkConfigured();
		return this.range;
	}

	@Override
	public int hashCode() {
		int result = this.range != null ? this.range.hashCode() : 0;
		result = 31 * result + (this.pKey != null ? this.pKey.hashCode() : 0);
		result = 31 * result + (this.pBKey != null ? this.pBKey.hashCode() : 0);
		return result;
	}

	@Override
	public boolean satisfied(final List<Item> items) {
		checkConfigured();

		// The value is kept for getLastComputedValue and toString until the next call replaces it.
		this.lastComputedValue = this.testReliabilityFunction.apply(items);

		final boolean satisfied = this.range.isInRange(this.lastComputedValue);

		// add a summary of what this constraint tested and the result to the
		// message queue; template is [ClassName] {expression}
		this.messageQueue.addMessage(new ConstraintMessage(
			MessageSource.STATISTICAL_CONSTRAINT, String.format(
			"%s {pKey=%s, bKey=%s, range=%s}",
			getClass().getSimpleName(), this.pKey, this.pBKey,
			this.range), satisfied));

		// Runs once per call after the message is queued, counting either a satisfied or an
		// unsatisfied trial.
		incrementCount(satisfied);

		return satisfied;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[TestReliabilityConstraint: ");
		sb.append("lastComputedValue=").append(this.lastComputedValue);
		sb.append(", range=").append(this.range);
		sb.append(", testReliabilityFunction=").append(
			this.testReliabilityFunction != null ? this.testReliabilityFunction.getFunctionName() : null);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Both values are read and checked even when the first fails, so an item with two non-numeric
	 * values logs TRC001 and TRC002 before returning false.
	 */
	@Override
	public boolean validateItem(final Item item) {
		boolean pValueIsValid;
		boolean pBValueIsValid;

		final String pValue = item.getMetadataValue(this.pKey);
		pValueIsValid = ConstraintUtil.canBeParsedAsNumber(pValue);
		if (!pValueIsValid) {
			ConstraintUtil.logItemError(item, pValue, this.pKey, MESSAGE_ID_01, this.messageQueue);
		}

		final String pBValue = item.getMetadataValue(this.pBKey);
		pBValueIsValid = ConstraintUtil.canBeParsedAsNumber(pBValue);
		if (!pBValueIsValid) {
			ConstraintUtil.logItemError(item, pBValue, this.pBKey, MESSAGE_ID_02, this.messageQueue);
		}

		return pValueIsValid && pBValueIsValid;
	}
}
