package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.ValidationMessage;

import java.util.List;

/**
 * An interface for validating that constraints can be met when performing item selection
 *
 */
public interface ConstraintValidator {
	/**
	 * Compiles all parsing messages in to a List to be returned.
	 */
	List<ParseMessage> getParsingMessages();

	/**
	 * Compiles all validation messages in to a List to be returned.
	 */
	List<ValidationMessage> getValidationMessages();

	/**
	 * Returns true if there were any parsing exceptions encountered during input parsing.
	 */
	boolean parseErrorsEncountered();


	/**
	 * A quick check to see if it's possible to fill the test form at the item level.
	 * No content areas / metadata / constraints are considered.
	 */
	void sanityCheck();

	/**
	 * Runs the validations. Their findings are read through the message methods above.
	 */
	void performValidations();

	/**
	 * As performValidations(), with a processor count given.
	 */
	void performValidations(int processorCount);
}
