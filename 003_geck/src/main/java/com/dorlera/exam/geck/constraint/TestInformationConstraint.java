/*
 * Checks test information, computed from three metadata keys, against a separate range at each of
 * several theta points. After construction with a message queue, configure must be called once
 * with the a, b and c keys and an array of TestInformationValue pairs; the getters and satisfied
 * refuse to run before that. satisfied builds a TestInformationFunction for each theta and
 * compares its result with that theta's range. It then posts one ConstraintMessage and updates the
 * inherited counts.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.constraint.function.TestInformationFunction;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a test information constraint, whose value is
 * computed from the items' a, b and c metadata at each configured theta.
 * The constraint is satisfied if the computed value at every theta falls
 * within that theta's range.
 */
public class TestInformationConstraint extends BaseStatisticalConstraint {

	/**
	 * Item has a non-numeric 'a' metadata value
	 */
	public static final String MESSAGE_ID_01 = "TIC001";
	/**
	 * Item has a non-numeric 'b' metadata value
	 */
	public static final String MESSAGE_ID_02 = "TIC002";
	/**
	 * Item has a non-numeric 'c' metadata value
	 */
	public static final String MESSAGE_ID_03 = "TIC003";

	private static final String NAME = "Test Information";
	private String aKey;
	private String bKey;
	private String cKey;
	private boolean configured;
	private MessageQueue messageQueue;
	/**
	 * Each entry pairs a theta with the range its computed information must fall in; configure
	 * stores the array reference it is given as is.
	 */
	private TestInformationValue[] testInformationValues;

	@Override
	public String getTypeName() {
		return NAME;
	}

	public TestInformationConstraint(final MessageQueue messageQueue) {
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
	 * The three keys are checked for null and then for empty, in a, b, c order, so the first bad
	 * key is the one named in the exception.
	 */
	public void configure(final String inAKey, final String inBKey, final String inCKey,
		final TestInformationValue[] inTestInformationValues) {

		if (this.configured) {
			throw new IllegalStateException("Already configured.");
		}
		if (inAKey == null) {
			throw new NullPointerException("Null: aKey");
		}
		if (inAKey.isEmpty()) {
			throw new IllegalArgumentException("Empty: aKey");
		}
		if (inBKey == null) {
			throw new NullPointerException("Null: bKey");
		}
		if (inBKey.isEmpty()) {
			throw new IllegalArgumentException("Empty: bKey");
		}
		if (inCKey == null) {
			throw new NullPointerException("Null: cKey");
		}
		if (inCKey.isEmpty()) {
			throw new IllegalArgumentException("Empty: cKey");
		}
		this.aKey = inAKey;
		this.bKey = inBKey;
		this.cKey = inCKey;
		this.testInformationValues = inTestInformationValues;
		this.configured = true;
	}

	/**
	 * Arrays.equals compares TestInformationValue elements with Object.equals, since that class
	 * does not override it, so two constraints match only when they hold equal keys and the same
	 * value instances in the same order; hashCode follows the same rule through Arrays.hashCode.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final TestInformationConstraint that = (TestInformationConstraint) o;

		if (this.aKey != null ? !this.aKey.equals(that.aKey)
			: that.aKey != null) {
			return false;
		}
		if (this.bKey != null ? !this.bKey.equals(that.bKey)
			: that.bKey != null) {
			return false;
		}
		if (this.cKey != null ? !this.cKey.equals(that.cKey)
			: that.cKey != null) {
			return false;
		}
		if (!Arrays.equals(this.testInformationValues,
			that.testInformationValues)) {
			return false;
		}

		return true;
	}

	@Override
	public FunctionName getFunctionName() {
		checkConfigured();
		return FunctionName.TEST_INFORMATION;
	}

	@Override
	public BigDecimal getLastComputedValue() {
		// NOT IMPLEMENTED
		return null;
	}

	/**
	 * The order a, b, c is what TestInformationConstraintFormatter reads at indices 0 to 2.
	 */
	@Override
	public List<String> getMetadataKeys() {
		checkConfigured();
		return Arrays.asList(this.aKey, this.bKey, this.cKey);
	}

	@Override
	public Range getRange() {
		checkConfigured();
		// ranges are held per theta in the test information values
		return null;
	}

	public TestInformationValue[] getTestInformationValues() {
		checkConfigured();
		return this.testInformationValues;
	}

	@Override
	public int hashCode() {
		int result = this.aKey != null ? this.aKey.hashCode() : 0;
		result = 31 * result + (this.bKey != null ? this.bKey.hashCode() : 0);
		result = 31 * result + (this.cKey != null ? this.cKey.hashCode() : 0);
		result = 31
			* result
			+ (this.testInformationValues != null ? Arrays
			.hashCode(this.testInformationValues) : 0);
		return result;
	}

	@Override
	public boolean satisfied(final List<Item> items) {
		checkConfigured();

		boolean satisfied = true;
		// An empty values array skips the loop and leaves satisfied true.
		for (final TestInformationValue testInformationValue : this.testInformationValues) {
			// new BigDecimal(double) keeps the exact binary value of theta, so 0.1 becomes
			// 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
			final TestInformationFunction testInformationFunction = new TestInformationFunction(
				new BigDecimal(testInformationValue.getTheta()),
				this.aKey, this.bKey, this.cKey);
			final BigDecimal testInformation = testInformationFunction
				.apply(items);
			final Range range = testInformationValue.getRange();
			// The test is inclusive at both ends: with range min 5 and max 8, information of
			// exactly 8 gives compareTo 0 and passes, while 8.01 fails.
			final boolean withinRange = testInformation.compareTo(range
				.getMin()) >= 0
				&& testInformation.compareTo(range.getMax()) <= 0;
			if (!withinRange) {
				satisfied = false;
				// The first theta outside its range stops the loop, so information for later
				// thetas is not computed.
				break;
			}
		}

		// add a summary of what this constraint tested and the result to the
		// message queue; template is [ClassName] {expression}
		this.messageQueue.addMessage(new ConstraintMessage(
			MessageSource.STATISTICAL_CONSTRAINT, String.format(
			"%s {a=%s, b=%s, c=%s, values=%s}", getClass().getSimpleName(),
			this.aKey, this.bKey, this.cKey, Arrays.toString(this.testInformationValues)), satisfied));

		// Each call makes one message and one count update, however many thetas were tested.
		incrementCount(satisfied);

		return satisfied;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[TestInformationConstraint: ");
		sb.append("aKey=").append(this.aKey);
		sb.append(", bKey=").append(this.bKey);
		sb.append(", cKey=").append(this.cKey);
		sb.append(", testInformationValues=").append(Arrays.toString(this
			.testInformationValues));
		sb.append("]");
		return sb.toString();
	}

	/**
	 * All three values are read and checked even when an earlier one fails, so an item with bad a
	 * and c values logs both TIC001 and TIC003 before returning false.
	 */
	@Override
	public boolean validateItem(final Item item) {
		boolean aValueIsValid;
		boolean bValueIsValid;
		boolean cValueIsValid;

		final String aValue = item.getMetadataValue(this.aKey);
		aValueIsValid = ConstraintUtil.canBeParsedAsNumber(aValue);
		if (!aValueIsValid) {
			ConstraintUtil.logItemError(item, aValue, this.aKey, MESSAGE_ID_01, this.messageQueue);
		}

		final String bValue = item.getMetadataValue(this.bKey);
		bValueIsValid = ConstraintUtil.canBeParsedAsNumber(bValue);
		if (!bValueIsValid) {
			ConstraintUtil.logItemError(item, bValue, this.bKey, MESSAGE_ID_02, this.messageQueue);
		}

		final String cValue = item.getMetadataValue(this.cKey);
		cValueIsValid = ConstraintUtil.canBeParsedAsNumber(cValue);
		if (!cValueIsValid) {
			ConstraintUtil.logItemError(item, cValue, this.cKey, MESSAGE_ID_03, this.messageQueue);
		}

		return aValueIsValid && bValueIsValid && cValueIsValid;
	}
}
