package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.constraint.function.FunctionName;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.List;

/**
 * This interface is implemented by constraints that compute a statistical
 * value from one or more items' metadata values and compare the computed value
 * to a range. If the computed value falls within the range, the constraint is
 * satisfied; otherwise, it is unsatisfied.
 */
public interface StatisticalConstraint extends TrialCountable, Constraint {

	/**
	 * Name of the function whose result is compared to the range.
	 */
	FunctionName getFunctionName();

	/**
	 * May be null, for example before satisfied has run.
	 */
	BigDecimal getLastComputedValue();

	/**
	 * Returns the LP Solve constraints for this constraint over the given
	 * items.
	 *
	 * @param items
	 * 		Test items the constraints are built for
	 * @param testLength
	 * 		The test length
	 *
	 * @return A list of LPSolveConstraint objects relevant to this
	 *         StatisticalConstraint
	 */
	List<LPSolveConstraint> getLPSolveConstraints(List<Item> items,
		int testLength);

	/**
	 * Method to return whether or not this particular
	 * StatisticalConstraint provides LP Solve Constraint objects.
	 *
	 * @return true if this StatisticalConstraint provides LP Solve
	 *         constraints
	 */
	boolean providesLPSolveConstraints();

	/**
	 * Formatters read these keys by position, so each implementation keeps a fixed order.
	 */
	List<String> getMetadataKeys();

	/**
	 * Method to return the key(s) and value(s) required to compare
	 * metadata to this particular statistical constraint.
	 *
	 * @return List of keys and value(s)
	 */
	List<String> getMetadataKeysAndValues();

	/**
	 * May be null when ranges are held elsewhere, such as per theta.
	 */
	Range getRange();

	/**
	 * The implementations here also queue a summary message and record the outcome for
	 * TrialCountable.
	 */
	boolean satisfied(List<Item> items);

	/**
	 * Returns false when any of this constraint's metadata values cannot be parsed as a number.
	 */
	boolean validateItem(Item i);
}
