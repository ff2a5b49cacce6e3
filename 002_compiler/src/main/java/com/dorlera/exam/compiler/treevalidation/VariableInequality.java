/*
 * Turns a comparison of one variable against a right-hand-side string into integer
 * InequalityBounds. It uses the first converter, in priority order, whose isValid accepts the
 * string: plain integer, then scaled double, then letters only, then any string. and and or merge
 * two inequalities only when isCompatibleWith holds and return null otherwise, while not negates
 * the bounds alone; each result keeps this variable and converter. contains maps a candidate
 * string with the same converter before testing the bounds, and VariableKey groups inequalities by
 * name, converter and an error flag.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.util.Arrays;
import java.util.Stack;

/**
 * An inequality over a single variable. The bound values are turned into
 * integers by a {@link StringConverter} chosen from the right hand side.
 */
public class VariableInequality {
	private String variableID;
	private StringConverter converter;
	private InequalityBounds bounds;

	/**
	 * A converter maps a right-hand-side string to an integer; isValid must accept a string before
	 * convertString is used on it, as initialize and contains both ensure.
	 */
	public static abstract class StringConverter {
		public abstract boolean isValid(String input);

		public abstract Integer convertString(String input);

		@Override
		public boolean equals(Object obj) {
			// instanceof will not work here because every subclass of StringConverter would
			// be seen as equal by a superclass instanceof check.
			return obj != null && this.getClass().equals(obj.getClass());
		}

		/**
		 * Hashes by class only, which matches equals; subclasses that carry a flag fold it in on
		 * top of this value.
		 */
		@Override
		public int hashCode() {
			return this.getClass().hashCode();
		}
	}

	/**
	 * A Doubles-to-Integer converter. Note that converting Doubles will cause some
	 * rounding errors.
	 */
	public static class StringToDoubleConverter extends StringConverter {
		private final boolean roundUp;
		/**
		 * Scales by 1000 so three decimal places survive as integers: with roundUp, 1.0625 becomes
		 * ceil(1062.5) = 1063, otherwise floor gives 1062. Products beyond int range are clamped
		 * by the int cast to Integer.MAX_VALUE or MIN_VALUE.
		 */
		private double multiply;

		public StringToDoubleConverter(boolean roundUp) {
			multiply = 1000;
			this.roundUp = roundUp;
		}

		@Override
		public boolean isValid(String input) {
			if (input == null || input.isEmpty()) {
				return false;
			}
			final String check;
			// Accepts one optional leading '-' or '.', then digits with at most one period: -1.5,
			// .5 and 1. pass, while 1.2.3, a lone - or . and 1e5 fail.
			if (!input.isEmpty() && (input.startsWith("-") || input.startsWith("."))) {
				if (input.length() == 1) {
					return false;
				}
				check = input.substring(1);
			} else {
				check = input;
			}
			// Starts true when the stripped first character was a period, so .5.1 is rejected.
			boolean seenAPeriod = input.startsWith(".");
			for (char c : check.toCharArray()) {
				if (c >= '0' && c <= '9') {
					continue;
				}
				if (c == '.') {
					if (seenAPeriod) {
						return false;
					}
					seenAPeriod = true;
					continue;
				}
				return false;
			}
			return true;
		}

		@Override
		public Integer convertString(String input) {
			double x = Double.parseDouble(input);
			if (roundUp) {
				return (int) Math.ceil(x * multiply);
			}
			return (int) Math.floor(x * multiply);
		}
	}

	public static class StringToIntegerConverter extends StringConverter {

		@Override
		public boolean isValid(String input) {
			final String check;
			if (!input.isEmpty() && input.startsWith("-")) {
				if (input.length() == 1) {
					return false;
				}
				check = input.substring(1);
			} else {
				check = input;
			}
			for (char c : check.toCharArray()) {
				if (c < '0' || c > '9') {
					return false;
				}
			}
			// The digit checks alone pass values beyond int range; parseInt rejects those, and the
			// empty string, so such input is left to later converters.
			try {
				Integer.parseInt(input);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		@Override
		public Integer convertString(String input) {
			return Integer.parseInt(input);
		}
	}

	public static class StringToAlphabeticalIntegerConverter extends StringConverter {
		private final boolean mapToHash;

		public StringToAlphabeticalIntegerConverter(boolean mapToHash) {
			this.mapToHash = mapToHash;
		}

		@Override
		public boolean isValid(String input) {
			// Letters only; the empty string passes because the loop never runs, and it converts
			// to 0 under mapToHash.
			for (char c : input.toCharArray()) {
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
					continue;
				}
				return false;
			}
			return true;
		}

		@Override
		public Integer convertString(String input) {
			if (mapToHash) {
				char[] chars = input.toCharArray();
				final int p = 29;
				int x = 0;
				for (char c : chars) {
					// maps a..z and A..Z to 1..26 by keeping only the low five bits
					if (x == 0) {
						x = c & 0x1f;
						continue;
					}
					// Base-29 polynomial over letter values: Ab gives 1, then 1 * 29 + 2 = 31, and
					// aB gives the same. Long strings wrap around int silently.
					x = x * p + (c & 0x1f);
				}
				return x;
			} else {
				// Without mapToHash the String hash keeps case, so Ab and aB map to different
				// values.
				return input.hashCode();
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof StringToAlphabeticalIntegerConverter))
				return false;
			StringToAlphabeticalIntegerConverter convertStringAlphabetical = (StringToAlphabeticalIntegerConverter) obj;
			// The flag takes part in equality, so a case-insensitive converter is not compatible
			// with a case-sensitive one of the same class.
			return mapToHash == convertStringAlphabetical.mapToHash;
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			result = 31 * result + (mapToHash ? 1 : 0);
			return result;
		}
	}

	public static class StringToStringIntegerConverter extends StringConverter {
		private final boolean mapToHash;

		public StringToStringIntegerConverter(boolean mapToHash) {
			this.mapToHash = mapToHash;
		}

		@Override
		public boolean isValid(String input) {
			// Accepts anything, so as the last fallback it lets initialize always find a
			// converter.
			return true;
		}

		@Override
		public Integer convertString(String input) {
			if (mapToHash) {
				// Lowercasing first makes case variants share a value; distinct strings with equal
				// hash codes also share one.
				return input.toLowerCase().hashCode();
			} else {
				return input.hashCode();
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof StringToStringIntegerConverter))
				return false;
			StringToStringIntegerConverter stringToStringIntegerConverter = (StringToStringIntegerConverter) obj;
			return mapToHash == stringToStringIntegerConverter.mapToHash;
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			result = 31 * result + (mapToHash ? 1 : 0);
			return result;
		}
	}

	public static VariableInequality initialize(final String variableID, final String versus, final String rhs) {
		return initialize(variableID, versus, rhs, true);
	}

	/**
	 * Finds the first {@link StringConverter} that accepts the rhs of the
	 * inequality and builds the inequality with it.
	 * 
	 * @param rhs
	 *            the value on the right hand side of the inequality
	 * @return the new inequality
	 */
	public static VariableInequality initialize(final String variableID, final String versus, final String rhs,
			final boolean ignoreCase) {
		if (!Arrays.asList(InequalityBounds.RELATIONAL_OPERATOR_STRING_ARRAY).contains(versus)) {
			throw new InequalityBounds.InvalidRelationalOperatorException(versus);
		}
		// roundUp follows the operator: the third and fourth operator strings round the scaled
		// double up, and the rest round it down.
		boolean roundUp = InequalityBounds.RELATIONAL_OPERATOR_STRING_ARRAY[2].equals(versus)
				|| InequalityBounds.RELATIONAL_OPERATOR_STRING_ARRAY[3].equals(versus);
		// Pop order tries integer, then double, then letters, then any string: 42 becomes 42, 4.5
		// becomes 4500, abc gets a base-29 value and a1 a String hash. Because converters are
		// compared by class, x<42 and x<4.5 are not compatible.
		Stack<StringConverter> stack = getConverterStack(roundUp, ignoreCase);

		StringConverter converterFound = null;
		while (!stack.isEmpty()) {
			StringConverter converter = stack.pop();
			if (converter.isValid(rhs)) {
				converterFound = converter;
				break;
			}
		}

		return new VariableInequality(variableID, versus, rhs, converterFound);
	}

	public static Stack<StringConverter> getConverterStack(boolean roundUp, boolean ignoreCase) {
		Stack<StringConverter> stack = new Stack<VariableInequality.StringConverter>();
		// this converter takes the lowest priority and is pushed first
		stack.push(new StringToStringIntegerConverter(ignoreCase));
		stack.push(new StringToAlphabeticalIntegerConverter(ignoreCase));
		stack.push(new StringToDoubleConverter(roundUp));
		// this converter takes the highest priority and is pushed last
		stack.push(new StringToIntegerConverter());
		return stack;
	}

	private VariableInequality(final String variableID, final String versus, final String rhs,
			final StringConverter converter) {
		// The bounds receive the converted integer as decimal text, for example 4500 for 4.5.
		bounds = InequalityBounds.initializeInequalityBounds(versus, converter.convertString(rhs).toString());
		this.variableID = variableID;
		this.converter = converter;
	}

	public VariableInequality(InequalityBounds bounds, final String variableID, final StringConverter converter) {
		this.bounds = bounds;
		this.variableID = variableID;
		this.converter = converter;
	}

	public String getVariableID() {
		return variableID;
	}

	public StringConverter getConverter() {
		return converter;
	}

	public InequalityBounds getBounds() {
		return bounds;
	}

	public VariableInequality and(final VariableInequality variableInequality) {
		// Returns null when the other inequality is incompatible, so callers must check the
		// result.
		if (isCompatibleWith(variableInequality)) {
			InequalityBounds inequalityBounds = bounds.and(variableInequality.bounds);
			return new VariableInequality(inequalityBounds, variableID, converter);
		} else {
			return null;
		}
	}

	public VariableInequality or(final VariableInequality variableInequality) {
		if (isCompatibleWith(variableInequality)) {
			InequalityBounds inequalityBounds = bounds.or(variableInequality.bounds);
			return new VariableInequality(inequalityBounds, variableID, converter);
		} else {
			return null;
		}
	}

	public VariableInequality not() {
		InequalityBounds inequalityBounds = bounds.not();
		return new VariableInequality(inequalityBounds, variableID, converter);
	}

	public boolean isCompatibleWith(final VariableInequality bound) {
		// Requires the same variable ID and an equal converter, including its case flag; a null
		// argument gives false.
		return bound != null && bound.variableID != null && bound.converter != null
				&& bound.converter.equals(converter) && bound.variableID.equals(variableID);
	}

	public boolean contains(final String rhs) {
		// A value the converter rejects is treated as outside the set rather than compared, so an
		// integer-converter inequality given 2.5 returns false. Accepted values are converted with
		// the same converter, including its rounding direction.
		if (!converter.isValid(rhs)) {
			return false;
		}

		int x = converter.convertString(rhs);
		return bounds.contains(x);
	}

	// Identifies a variable by its name, converter and error flag.
	public static class VariableKey {
		private final String name;
		private final StringConverter converter;
		private final boolean isError;

		public VariableKey(String name, StringConverter converter, boolean isError) {
			this.name = name;
			this.converter = converter;
			this.isError = isError;
		}

		public StringConverter getConverter() {
			return converter;
		}

		public boolean isError() {
			return isError;
		}

		public String getName() {
			return name;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;

			if (obj == null) {
				return false;
			}

			if (!(obj instanceof VariableKey))
				return false;

			VariableKey that = (VariableKey) obj;

			// Keys with the same name but different converters, such as integer and double, stay
			// distinct. hashCode reads name and converter directly, so both must be non-null.
			return isError == that.isError && this.converter.equals(that.converter) && name.equals(that.name);
		}

		@Override
		public int hashCode() {
			int result = name.hashCode();
			result = 31 * result + converter.hashCode();
			result = 31 * result + (isError ? 1 : 0);
			return result;
		}
	}

	public VariableKey makeVariableKey(boolean isError) {
		// Ties the key to this inequality's converter, so keys that are equal belong to
		// inequalities that isCompatibleWith would combine.
		return new VariableKey(getVariableID(), getConverter(), isError);
	}

	@Override
	public String toString() {
		return bounds.getList() + "::converter=" + converter.getClass().toString() + "::variable=" + variableID;
	}
}
