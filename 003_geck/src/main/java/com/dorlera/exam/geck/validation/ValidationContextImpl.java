/*
 * Holds the inputs the validations read: the selection count, content-area constraints,
 * statistical constraints, item pool, item sources and the form-overlap limit. The constructor
 * rejects a selection number below 1 and any null argument, so no getter returns null.
 */
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ValidationContextImpl implements ValidationContext
{
	private final int selectionNumber;
	
	private final ContentAreaConstraints caConstraints;
	
	private final List<StatisticalConstraint> statisticalConstraints;
	
	private final Set<Item> itemPool;

	private final List<ItemSource> itemSources;

	private MaximumFormOverlap maximumFormOverlap;
	
	public ValidationContextImpl(int selectionNumber, 
								 ContentAreaConstraints caConstraints, 
								 List<StatisticalConstraint> statisticalConstraints,
								 Set<Item> itemPool,
								 List<ItemSource> itemSources,
								 MaximumFormOverlap maximumFormOverlap) {
		
		// Zero and negatives throw; 1 is the smallest accepted value.
		if(selectionNumber < 1) {
			throw new IllegalArgumentException(
					"selectionNumber must be greater than zero, found: [" + selectionNumber + "]");
		}
		
		if(caConstraints == null) {
			throw new NullPointerException("Null: caConstraints");
		}
		
		if(statisticalConstraints == null) {
			throw new NullPointerException("Null: statisticalConstraints");
		}
		
		if(itemPool == null) {
			throw new NullPointerException("Null: itemPool");
		}
		
		if(itemSources == null) {
			throw new NullPointerException("Null: itemSource");
		}
		
		if(maximumFormOverlap == null) {
			throw new NullPointerException("Null: maximumFormOverlap");
		}
	
		this.selectionNumber = selectionNumber;
		this.caConstraints = caConstraints;
		// The constraint list and item pool are exposed through read-only views. Callers cannot
		// add or remove through the getters, but changes the creator makes to the passed
		// collections still show through.
		this.statisticalConstraints = Collections.unmodifiableList(statisticalConstraints);
		this.itemPool = Collections.unmodifiableSet(itemPool);
		// Item sources are kept as passed, without a read-only wrapper, so getItemSources returns
		// the caller's own list.
		this.itemSources = itemSources;
		this.maximumFormOverlap = maximumFormOverlap;
	}
	
	@Override
	public int getSelectionNumber() {
		return this.selectionNumber;
	}
	
	@Override
	public ContentAreaConstraints getContentAreaConstraints() {
		return this.caConstraints;
	}
	
	@Override
	public Set<Item> getItemPool() {
		return this.itemPool;
	}
	
	@Override
	public List<StatisticalConstraint> getStatisticalConstraints() {
		return this.statisticalConstraints;
	}
	
	@Override
	public MaximumFormOverlap getMaximumFormOverlap() {
		return this.maximumFormOverlap;
	}

	@Override
	public List<ItemSource> getItemSources() {
		return this.itemSources;
	}
}
