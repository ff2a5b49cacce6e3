/*
 * One check run on a ValidationContext, returning nothing.
 */
package com.dorlera.exam.geck.validation;

public interface Validation
{
	void performValidation(ValidationContext validationContext);
}
