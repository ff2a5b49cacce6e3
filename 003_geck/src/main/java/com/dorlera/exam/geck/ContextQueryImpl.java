/*
 * Holds a context's content area constraints, statistical constraints and constraint validator,
 * returning each exactly as it was given to the constructor. The fields are final, but nothing is
 * copied or null-checked, so callers receive the same list reference that was passed in.
 */
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.validation.ConstraintValidator;

import java.util.List;

public class ContextQueryImpl implements ContextQuery
{
	private final ContentAreaConstraints contentAreaConstraints;
	private final List<StatisticalConstraint> statisticalConstraints;
	private final ConstraintValidator constraintValidator;

	/**
	 * Null arguments are accepted and come back unchanged from the matching getters.
	 */
	public ContextQueryImpl(ContentAreaConstraints contentAreaConstraints,
	                        List<StatisticalConstraint> statisticalConstraints,
	                        ConstraintValidator constraintValidator)
	{
		this.contentAreaConstraints = contentAreaConstraints;
		this.statisticalConstraints = statisticalConstraints;
		this.constraintValidator = constraintValidator;
	}

	@Override
	public List<StatisticalConstraint> getStatisticalConstraints()
	{
		return statisticalConstraints;
	}

	@Override
	public ConstraintValidator getValidator()
	{
		return constraintValidator;
	}

	@Override
	public ContentAreaConstraints getContentAreaConstraints()
	{
		return contentAreaConstraints;
	}
}
