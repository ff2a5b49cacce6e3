package com.dorlera.exam.scoring;

import com.dorlera.util.Validator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * Bounds a VueVariable to a certain high and low range. This ensures once a
 * variable has been calculated it will not leave a certain range.
 * Unused VariableBounds will be bounded to unbound, which essentially does
 * nothing.
 * 
 */
public class VariableBounds {

	public static final String UNBOUND = "unbound";

	/**
	 * Only INTEGER and DOUBLE use NumericBounding. Other types still get clamped if their value
	 * parses as a number.
	 */
	private static final Collection<VariableType> BINDABLE = new HashSet<VariableType>(Arrays.asList(VariableType.INTEGER,
																																																	 VariableType.DOUBLE));

	private final Bounding bounding;

	public VariableBounds(final VariableType type, final String minValue, final String maxValue) {
		Validator.notNull("type", type);
		bounding = buildBounding(type, minValue, maxValue);
	}

	private static Variable boundLower(final Variable unbound, final String min) {
		// The comparison uses BigDecimal, so "2" and "2.0" compare equal. For example, value 3
		// with min "5" becomes a variable holding "5". A min that is not a number throws
		// NumberFormatException.
		return min != null && new BigDecimal(unbound.valueAsString()).compareTo(new BigDecimal(min)) < 0 ? buildNewVariable(unbound, min) : unbound;
	}

	/**
	 * Expects min and max to be null, if no bounds.
	 * 
	 * @param unbound
	 * @param min can be null.
	 * @param max can be null.
	 * @return Variable
	 */
	private static Variable boundNonNumericVariable(final Variable unbound, final String min, final String max) {
		// Only if there's a min or max we want to bind the variable..
		if (min == null && max == null) {
			return unbound; // Nothing to bind...
		}
		Validator.notNull("unbound", unbound);
		// Boolean variables are never bounded.
		if (VariableType.BOOLEAN.equals(unbound.getType())) {
			return unbound;
		}

		// Try to parse as a numeric and see if it is one...
		BigDecimal value;
		try {
			// Values that do not parse as numbers are returned unchanged.
			value = new BigDecimal(unbound.valueAsString());
		} catch (final NumberFormatException ignored) {
			value = null;
		}

		return value == null ? unbound : boundNumericVariable(unbound, min, max);
	}

	/**
	 * Expects min and max to be null, if no bounds.
	 * 
	 * @param unbound
	 * @param min can be null.
	 * @param max can be null.
	 * @return Variable
	 */
	private static Variable boundNumericVariable(final Variable unbound, final String min, final String max) {
		// Only if there's a min or max we want to bind the variable..
		if (min == null && max == null) {
			return unbound; // Nothing to bind...
		}
		Validator.notNull("unbound", unbound);

		// Bind the upper first
		final Variable upperBound = boundUpper(unbound, max);
		// Once the upper bound replaces the variable, min is not checked. With min "0" and max
		// "10", 12 becomes 10, -3 becomes 0, and 5 is returned unchanged.
		if (!unbound.equals(upperBound)) {
			return upperBound;
		}
		// Bind the lower, if the variable hasn't been upper bounded.
		return boundLower(unbound, min);
	}

	private static Variable boundUpper(final Variable unbound, final String max) {
		// Under NumericBounding the value is parsed without a guard, so a non-numeric value throws
		// NumberFormatException.
		return max != null && new BigDecimal(unbound.valueAsString()).compareTo(new BigDecimal(max)) > 0 ? buildNewVariable(unbound, max) : unbound;
	}

	public Variable boundVariable(final Variable unbound) {
		Validator.notNull("unbound", unbound);
		return bounding.bound(unbound);
	}

	private static Bounding buildBounding(final VariableType type, final String minValue, final String maxValue) {
		Validator.notNull("type", type);
		// Decide how the variable will be bound (numeric types vs. others).
		return BINDABLE.contains(type) ? new NumericBounding(minValue, maxValue) : new NonNumericBounding(minValue, maxValue);
	}

	private static Variable buildNewVariable(final Variable unbound, final String newValue) {
		Validator.notNull("unbound", newValue);
		Validator.notEmpty("newValue", newValue);
		final Set<Variable> subVariables = unbound.getSubVariables();
		// The replacement keeps the name, title and sub variables, and holds the bound string as
		// its value.
		final Variable bound = getBestType(unbound, newValue).makeVariable(unbound.getName(), unbound.getTitle(), newValue);
		if (!subVariables.isEmpty()) {
			bound.addAllSubVariables(subVariables);
		}

		return bound;
	}

	/**
	 * Returns the best type to represent the new bound.
	 * 
	 * @param variable
	 * @param bound
	 * @return VariableType
	 */
	private static VariableType getBestType(final Variable variable, final String bound) {
		Validator.notNull("var", variable);
		Validator.notEmpty("bound", bound);
		// Types other than DOUBLE and STRING follow the bound's scale. "2.5" has scale 1, giving
		// DOUBLE, while "10" has scale 0, giving INTEGER. "10.0" also gives DOUBLE.
		if (!(VariableType.DOUBLE.equals(variable.getType()) || VariableType.STRING.equals(variable.getType()))) {
			final BigDecimal decimal = new BigDecimal(bound);
			return decimal.scale() > 0 ? VariableType.DOUBLE : VariableType.INTEGER; // bounded...
		}
		return variable.getType();
	}

	private interface Bounding {
		Variable bound(Variable unbound);
	}

	private static class NonNumericBounding implements Bounding {

		private final String maxValue;
		private final String minValue;

		NonNumericBounding(final String minValue, final String maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public Variable bound(final Variable unbound) {
			return boundNonNumericVariable(unbound, minValue, maxValue);
		}
	}

	private static class NumericBounding implements Bounding {

		private final String maxValue;
		private final String minValue;

		NumericBounding(final String minValue, final String maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public Variable bound(final Variable unbound) {
			return boundNumericVariable(unbound, minValue, maxValue);
		}
	}
}
