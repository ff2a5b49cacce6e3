/*
 * Converts a raw attribute string into an IRTEvaluationType constant for the attribute parser,
 * reporting unrecognised values through the compiler's logger instead of failing.
 */
package com.dorlera.exam.compiler.parsers.qti.util;

import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

import vue.exam.core.content.IRTEvaluationType;

/**
 * An {@code AttributeValueConstructor} implementation for the
 * {@code IRTEvaluationType} class.
 */
public final class IRTEvaluationTypeConstructor
        implements AttributeValueConstructor
{
    /**
     * Class logger.
     */
    private final static Logger LOG = Logger.getLogger(IRTEvaluationTypeConstructor.class);

    /*
     * @see AttributeValueConstructor#makeTypedAttributeValue(String, String, com.dorlera.exam.compiler.Logger)
     */
    @Override
	public Object makeTypedAttributeValue
		    (final String       name,
			 final String       value,
			 final com.dorlera.exam.compiler.Logger logger)
	{
		Object result = null;

		try
		{
			result = IRTEvaluationType.fromString(value);
		}
		catch (final NoSuchElementException e)
		{
			// An unrecognised value is logged with the attribute name and null is returned, so the
			// caller gets no typed value but parsing continues.
			logger.error('\'' + value
					    + "' is not a valid value for the '" + name + "' attribute.");
		}

		return result;
	}
}
