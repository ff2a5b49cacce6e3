package com.dorlera.exam.geck;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.validation.ConstraintValidator;

import java.util.List;

/**
 * Gives access to the constraint structures held by the context.
 */
public interface ContextQuery
{
	/**
	 * ContextQueryImpl returns its stored list itself, not a copy.
	 */
	List<StatisticalConstraint> getStatisticalConstraints();

	ConstraintValidator getValidator();

	ContentAreaConstraints getContentAreaConstraints();
}
