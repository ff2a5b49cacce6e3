package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;

import java.util.List;
import java.util.Set;

/**
 * An interface that can be checked as part of the validation process.
 */
public interface ValidationContext
{
	/**
	 * Must be >= 1.
	 */
	int getSelectionNumber();
	
	/**
	 * May be empty.
	 */
	ContentAreaConstraints getContentAreaConstraints();

	/**
	 * May be empty.
	 */
	List<StatisticalConstraint> getStatisticalConstraints();

	/**
	 * May be empty.
	 */
	Set<Item> getItemPool();
	
	/**
	 * May be empty.
	 */
	List<ItemSource> getItemSources();

	/**
	 * ValidationContextImpl never returns null here.
	 */
	MaximumFormOverlap getMaximumFormOverlap();
}
