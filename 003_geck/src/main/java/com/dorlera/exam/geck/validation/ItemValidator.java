/*
 * Reports whether every item in the set passes validateItem on every statistical constraint.
 * isValid keeps checking after a failure, so each constraint is asked about each item. With no
 * constraints or no items it returns true.
 */
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.Item;

import java.util.List;
import java.util.Set;

/**
 * Checks that every item is accepted by every one of the specified statistical constraints.
 */
public class ItemValidator
{
	private Set<Item> items = null;
	private List<StatisticalConstraint> statisticalConstraints = null;

	public ItemValidator(Set<Item> items,
				   	     List<StatisticalConstraint> statisticalConstraints) {
		this.items = items;
		this.statisticalConstraints = statisticalConstraints;
	}

	public boolean isValid() {	
		boolean foundProblem = false;
		
		for(StatisticalConstraint statisticalConstraint : statisticalConstraints) {
			for(Item item : items) {
					if(!statisticalConstraint.validateItem(item)) {
						foundProblem = true;
					}
				}
		}

		return !foundProblem;
	}
}
